/*
 * Robolectric tests of ResultPage and WapPayPage as RootActivity opens them. Each test builds a
 * RootActivity with a fixed token, seckey and pkg, then calls the method that opens the next page.
 * startNext takes the intent the shadow recorded and builds that activity from it, so the page
 * sees exactly the extras RootActivity put there. Result-page tests check the texts shown and the
 * broadcasts sent on confirm or back. Web-pay tests drive the WebView's client and JavaScript
 * interface through ShadowWebView, check the result code set before finishing, and stop their
 * PayServer in finally.
 */
package com.valvifen.qihoopay.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.json.model.UserModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class ResultAndWapPayPageTest {

    /** A page of the cashier, as a merchant's app starts one. */
    static RootActivity rootPage() {
        // The intent names no component; buildActivity supplies it for RootActivity.
        Intent intent = new Intent().putExtra("token", "T1001").putExtra("seckey", "k3y-T1001")
                .putExtra("pkg", "com.example.game");
        return Robolectric.buildActivity(RootActivity.class, intent).setup().get();
    }

    /**
     * getNextStartedActivity consumes the recorded intent, and the class check makes a wrong page
     * fail here rather than later.
     */
    static <T extends Activity> T startNext(Activity from, Class<T> page) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(page, next).setup().get();
    }

    private ResultPage resultPage(boolean card) {
        UserModel user = new UserModel();
        // These values come back in the texts asserted in
        // resultPageShowsTheOrderAndConfirmReturnsPayState.
        user.orderNo = "20261216000101";
        user.amount = "6.00";
        user.productName = "60金币";
        user.buttonText = "返回游戏";
        RootActivity root = rootPage();
        // The last argument decides whether the card hint, card icon and card title appear
        // (compare the two result tests).
        root.showResultPage("MPCARD", user, root.orderModel, card);
        return startNext(root, ResultPage.class);
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void resultPageShowsTheOrderAndConfirmReturnsPayState() {
        ResultPage page = resultPage(false);
        assertEquals("订单号：20261216000101", text(page, R.id.tv_order_no));
        assertEquals("金额：6.00", text(page, R.id.tv_pay_amount));
        assertEquals("商品：60金币", text(page, R.id.tv_product_name));
        assertEquals("返回游戏", text(page, R.id.btnConfirm));
        assertFalse(page.findViewById(R.id.cardHint).isShown());

        page.findViewById(R.id.btnConfirm).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The action is the pkg extra joined with no separator to com.qihoopay.result, giving
        // com.example.gamecom.qihoopay.result.
        assertEquals("com.example.gamecom.qihoopay.result", sent.get(0).getAction());
        assertEquals(page.getPackageName(), sent.get(0).getPackage());
        // Confirm reports pay_state 100; the default 0 makes a missing extra fail.
        assertEquals(100, sent.get(0).getIntExtra("pay_state", 0));
        // A second broadcast, on the .rootact action, follows the result broadcast.
        assertEquals("com.example.gamecom.qihoopay.rootact", sent.get(1).getAction());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cardResultShowsTheHintAndBackReturns200() {
        ResultPage page = resultPage(true);
        assertTrue(page.findViewById(R.id.cardHint).isShown());
        assertTrue(page.findViewById(R.id.cardIcon).isShown());
        assertEquals(page.getString(R.string.qihoopay_result_sms_card_title), text(page, R.id.titleView));

        // Back on a card result reports pay_state 200 instead of the 100 a confirm gives.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(200, result.getIntExtra("pay_state", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void payStateOnTheRootActionEndsTheOtherPages() {
        RootActivity root = rootPage();
        root.sendRootBroadcast(new Intent().putExtra("pay_state", 100).getExtras());
        // Idling delivers the broadcast before the check; without it root would not be finishing
        // yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.isFinishing());
    }

    private WapPayPage wapPayPage(PayServer server) {
        RootActivity root = rootPage();
        root.startWapPay("ZFBWAP", server.url() + "/wap/pay");
        return startNext(root, WapPayPage.class);
    }

    /**
     * Depth-first search for the first WebView, null when there is none; unlike TestPages.collect
     * it does not skip hidden views.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View loadingIcon(WapPayPage page) {
        // Bound to the layout: the first child of the title bar's third child.
        return ((ViewGroup) page.titlebar.getChildAt(2)).getChildAt(0);
    }

    @Test
    public void webPayLoadsThePageAndItsPaySuccessEndsWith100() throws Exception {
        PayServer server = new PayServer();
        try {
            WapPayPage page = wapPayPage(server);
            ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
            assertEquals(server.url() + "/wap/pay", web.getLastLoadedUrl());

            // The URL "x" is arbitrary; only the start and finish calls toggle the loading icon.
            web.getWebViewClient().onPageStarted(webView(page.getWindow().getDecorView()), "x", null);
            assertTrue(loadingIcon(page).isShown());
            web.getWebViewClient().onPageFinished(webView(page.getWindow().getDecorView()), "x");
            assertFalse(loadingIcon(page).isShown());

            ((WapPayPage.JavaScriptInterface) web.getJavascriptInterface("Android")).paySuccess();
            assertEquals(100, shadowOf(page).getResultCode());
            assertEquals("ZFBWAP", shadowOf(page).getResultIntent().getStringExtra("paymode"));
            assertTrue(page.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void webPayBackGoesBackInHistoryElseEndsWith200() throws Exception {
        PayServer server = new PayServer();
        try {
            WapPayPage page = wapPayPage(server);
            ShadowWebView web = shadowOf(webView(page.getWindow().getDecorView()));
            // With history, the back button calls goBack once and the page stays; without it, the
            // back key ends the page with 200.
            web.setCanGoBack(true);
            page.titlebar.getChildAt(1).performClick();
            assertEquals(1, web.getGoBackInvocations());
            assertFalse(page.isFinishing());

            // The third title bar child shows the help text as a toast.
            page.titlebar.getChildAt(2).performClick();
            assertEquals(page.getString(R.string.qihoopay_wap_help), ShadowToast.getTextOfLatestToast());

            web.setCanGoBack(false);
            page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(200, shadowOf(page).getResultCode());
            assertTrue(page.isFinishing());
        } finally {
            server.stop();
        }
    }
}
