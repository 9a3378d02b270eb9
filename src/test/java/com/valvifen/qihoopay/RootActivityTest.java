/*
 * Covers ResultPage's layered dialogs and Back handling, the version label, and HttpRequest
 * against a stub PayServer. page() builds a fully set-up ResultPage from result-model and token
 * extras, and find searches the decor view tree for a TextView by its exact text. signed builds a
 * request map signed with a key, and post sends it and polls the main looper until the callback
 * fills a one-slot array. The server's address is published through the "qihoopay.server" system
 * property, which each network test sets and clears again in finally.
 */
package com.valvifen.qihoopay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.net.HttpCallback;
import com.lib.net.HttpMethod;
import com.lib.net.HttpRequest;
import com.valvifen.qihoopay.customview.CustomVersionTextView;
import com.valvifen.qihoopay.json.model.UserModel;
import com.valvifen.qihoopay.page.ResultPage;
import com.valvifen.qihoopay.util.PayUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its windows and views exist
     * before any dialog is shown.
     */
    private static ResultPage page() {
        UserModel user = new UserModel();
        user.buttonText = "返回游戏";
        Intent intent = new Intent().putExtra("result_model", user).putExtra("token", "T1001")
                .putExtra("seckey", "k3y-T1001").putExtra("pkg", "com.example.game");
        return Robolectric.buildActivity(ResultPage.class, intent).setup().get();
    }

    /**
     * Depth-first, parent before children, returning the first match or null. A view that is not a
     * ViewGroup ends the loop at once.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void cancelDialogShowsItsMessageAndBothButtonsCloseIt() {
        ResultPage page = page();
        page.showCancelDialog("支付失败了");
        // If the dialog did not put the message on screen, find returns null and the next line
        // fails with a NullPointerException.
        View message = find(page.getWindow().getDecorView(), "支付失败了");
        assertTrue(message.isShown());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed (returns true), yet the cancel dialog stays open and the activity does
        // not finish.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue("Back leaves the cancel dialog open", page.isOverlayShowing());
        assertFalse(page.isFinishing());

        // The confirm button is found through its string resource, so the lookup follows whatever
        // that resource holds.
        find(page.getWindow().getDecorView(), page.getString(R.string.confirm)).performClick();
        assertFalse(page.isOverlayShowing());

        page.showCancelDialog("again");
        // The second button has no searchable text, so it is reached as the second child of the
        // title's parent.
        View title = find(page.getWindow().getDecorView(), page.getString(R.string.customvew_dialogtitle_cancel));
        ((ViewGroup) title.getParent()).getChildAt(1).performClick();
        assertFalse(page.isOverlayShowing());
    }

    @Test
    public void backClosesTheTopLayerFirst() {
        ResultPage page = page();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Three layers are stacked: content, an overlay dialog, then the loading layer on top.
        page.showContent(new View(page), new RelativeLayout.LayoutParams(10, 10));
        page.showDialog(new TextView(page));
        page.showDialogLayer();
        // Back is consumed, but the loading layer ignores it, so the dialog below still shows.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue("the loading layer is not closed by Back", page.isDialogShowing());
        page.hideDialogLayer();
        // After the loading layer is hidden, Back closes the overlay first. The next Back closes
        // the content, and the activity never finishes.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(page.isOverlayShowing());
        assertTrue(page.isContentShowing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(page.isContentShowing());
        assertFalse(page.isFinishing());
    }

    @Test
    public void versionLabelShowsThePackageVersion() {
        CustomVersionTextView label = new CustomVersionTextView(page());
        // The label puts the version after a "版本：" prefix.
        assertEquals("版本：1.0.1", label.getText().toString());
    }

    private static JSONObject post(PayServer server, Map params) throws Exception {
        // The anonymous callback can only capture effectively final locals, so the one-slot array
        // carries the response out.
        final JSONObject[] answer = new JSONObject[1];
        new HttpRequest().build(null, HttpMethod.POST, "https://api.payment.example/securePay/getOrder/v/2", params,
                null, new HttpCallback() {
                    public void onResult(int statusCode, JSONObject response) {
                        answer[0] = response;
                    }
                }).start();
        // Up to 300 rounds of idling plus a 50 ms sleep, about 15 seconds. The sleep lets a reply
        // arrive from elsewhere, and the idle runs whatever is queued on the main looper. On
        // timeout the method returns null.
        for (int i = 0; i < 300 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return answer[0];
    }

    private static Map<String, String> signed(String token, String key) throws Exception {
        // Order matters here. secure_url_paras is built from token and ts. sign is then computed
        // over all three entries with the same key, so the signature also covers secure_url_paras.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", token);
        params.put("ts", "1");
        params.put("secure_url_paras", PayUtils.buildSecureParams(null, params, key));
        params.put("sign", PayUtils.sign(params, key));
        return params;
    }

    @Test
    public void signedRequestGetsASignedRecordAndAWrongKeyIsRefused() throws Exception {
        PayServer server = new PayServer();
        System.setProperty("qihoopay.server", server.url());
        try {
            JSONObject answer = post(server, signed("T1001", "k3y-T1001"));
            // "0000" carries a record. The record's own signature verifies with the token's key
            // and fails once amount is changed from 6.00 to 0.01.
            assertEquals("0000", answer.getString("result_code"));
            JSONObject record = answer.getJSONObject("record");
            Map<String, String> fields = new HashMap<String, String>();
            for (java.util.Iterator<String> it = record.keys(); it.hasNext();) {
                String key = it.next();
                fields.put(key, record.getString(key));
            }
            assertEquals("6.00", fields.get("amount"));
            assertTrue(PayUtils.verifySignature(fields, "k3y-T1001"));
            fields.put("amount", "0.01");
            assertFalse(PayUtils.verifySignature(fields, "k3y-T1001"));

            // A signature with the wrong key gives 1002, and an unknown token gives 1001.
            assertEquals("1002", post(server, signed("T1001", "other")).getString("result_code"));
            assertEquals("1001", post(server, signed("nope", "k3y-T1001")).getString("result_code"));
            // Here secure_url_paras is built with another key but the whole map is re-signed with
            // the right key. The outer sign therefore passes, and the server answers 1003.
            Map<String, String> tampered = signed("T1001", "k3y-T1001");
            tampered.put("secure_url_paras", signed("T1001", "other").get("secure_url_paras"));
            tampered.put("sign", PayUtils.sign(tampered, "k3y-T1001"));
            assertEquals("1003", post(server, tampered).getString("result_code"));
        } finally {
            System.clearProperty("qihoopay.server");
            server.stop();
        }
    }

    @Test
    public void noServerGivesTheCallbackNull() throws Exception {
        // The server is stopped before its address is published, so nothing listens there. The
        // callback must then be invoked with a null response, which is what called[0] records.
        PayServer server = new PayServer();
        server.stop();
        System.setProperty("qihoopay.server", server.url());
        try {
            final boolean[] called = new boolean[1];
            new HttpRequest().build(null, HttpMethod.POST, "https://x.example/a", new HashMap(), null, new HttpCallback() {
                public void onResult(int statusCode, JSONObject response) {
                    called[0] = response == null;
                }
            }).start();
            for (int i = 0; i < 300 && !called[0]; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue(called[0]);
        } finally {
            System.clearProperty("qihoopay.server");
        }
    }
}
