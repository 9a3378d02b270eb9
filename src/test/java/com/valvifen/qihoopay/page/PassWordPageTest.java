/*
 * Robolectric tests of PassWordPage, the screen that sets the QCOIN pay password before paying.
 * Each test starts a stub PayServer before it runs and stops it after. It builds the page from the
 * server's order and user lines for one token, fills the fields, clicks, then runs the main looper
 * with TestPages.until until the server's answer shows. SMS codes the server issues are read from
 * the static CardPayEndpoints.codes, which is cleared at each start, and fed back by a simulated
 * SMS or by typing them. Outcomes are checked through the next started activity, broadcasts,
 * toasts, focus and finishing state.
 */
package com.valvifen.qihoopay.page;

import static com.valvifen.qihoopay.page.TestPages.click;
import static com.valvifen.qihoopay.page.TestPages.first;
import static com.valvifen.qihoopay.page.TestPages.shown;
import static com.valvifen.qihoopay.page.TestPages.shows;
import static com.valvifen.qihoopay.page.TestPages.sms;
import static com.valvifen.qihoopay.page.TestPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.customview.ArrayTextView;
import com.valvifen.qihoopay.customview.CustomEditText;
import com.valvifen.qihoopay.customview.SmsConfirmDialog;
import com.valvifen.qihoopay.json.model.QCOINModel;
import com.valvifen.qihoopay.json.model.UserModel;
import com.valvifen.qihoopay.paymodel.SetPwdRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import payserver.CardPayEndpoints;
import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PassWordPageTest {

    private PayServer server;

    @Before
    public void startServer() throws Exception {
        // startServer also points the app at this server through a system property and empties
        // CardPayEndpoints.codes, so a code left by an earlier test cannot satisfy a wait here.
        server = TestPages.startServer();
    }

    @After
    public void stopServer() {
        // Runs in @After, so the server stops even when a test fails.
        server.stop();
    }

    /** The page as the cashier starts it for the order's user, its window in focus for the keyboard. */
    private PassWordPage start(String token) {
        // The user name comes from the order's line, and that user's lines give the bound phone
        // and QCOIN balance; a key the server lacks gives whatever server.get returns for it.
        String user = server.get("order." + token + ".user");
        UserModel userModel = new UserModel();
        userModel.logName = user;
        userModel.bindPhone = server.get("user." + user + ".bindphone");
        QCOINModel qcoin = new QCOINModel();
        qcoin.balance = server.get("user." + user + ".qcoin");
        // Every test here starts with hasPayPwd as "N".
        qcoin.hasPayPwd = "N";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PassWordPage.class)
                .putExtra("usermode", userModel).putExtra("qcoinmode", qcoin).putExtra("token", token)
                .putExtra("seckey", server.get("order." + token + ".seckey")).putExtra("pkg", "com.example.game");
        return Robolectric.buildActivity(PassWordPage.class, intent).setup().windowFocusChanged(true).get();
    }

    /**
     * Returns the view so callers can go on to dispatch a key or an editor action on the same
     * field.
     */
    private static TextView field(PassWordPage page, int id, String text) {
        TextView view = (TextView) page.findViewById(id);
        view.setText(text);
        return view;
    }

    private static void passwords(PassWordPage page, String pwd, String repeat) {
        field(page, R.id.qihoopay_pwdPage_newpass, pwd);
        field(page, R.id.qihoopay_pwdPage_rnewpass, repeat);
    }

    private static void enterCode(PassWordPage page, String code) {
        // An ENTER key-down on the code field submits the form; with an empty code the page keeps
        // focus on that field instead (checked in wrongOrEmptyFieldsAreMarkedAndNothingIsSent).
        field(page, R.id.qihoopay_pwdPage_verifycode, code).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Sets the password by the SMS dialog, the code arriving by SMS. */
    private static void setBySms(PassWordPage page, String token) throws Exception {
        // The same value twice so the page's match check passes and the code request goes out.
        passwords(page, "246810", "246810");
        page.findViewById(R.id.qihoopay_pwdPage_getverifycode).performClick();
        SmsConfirmDialog dialog = first(page, SmsConfirmDialog.class);
        assertTrue(dialog.isWaitingForSms());
        assertTrue(shows(page, "60秒后重发"));
        // Waits until the server has stored a code for this token, which shows the code request
        // reached it.
        until(() -> CardPayEndpoints.codes.containsKey(token));
        sms("您设置支付密码的验证码是" + CardPayEndpoints.codes.get(token));
        // The dialog's first shown CustomEditText must now hold exactly the code carried by the
        // SMS.
        assertEquals(CardPayEndpoints.codes.get(token), shown(dialog, CustomEditText.class).get(0).getText().toString());
        click(dialog, "确定");
    }

    /**
     * Scans every intent broadcast since the test began; true as soon as one carries the flag as
     * boolean true, false when none does.
     */
    private static boolean broadcast(String flag) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (intent.getBooleanExtra(flag, false)) {
                return true;
            }
        }
        return false;
    }

    private static void untilPaid(PassWordPage page) throws Exception {
        // peekNextStartedActivity leaves the intent in place so the next line can still take it
        // with getNextStartedActivity.
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ResultPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The key is the pkg extra followed by "lastpaymode", here "com.example.gamelastpaymode".
        assertEquals("QCOIN", PreferenceManager.getDefaultSharedPreferences(page).getString("com.example.gamelastpaymode", null));
    }

    @Test
    public void setsWithTheSmsCodeToTheBoundPhoneAndPays() throws Exception {
        PassWordPage page = start("T6001");
        // The bound phone is shown masked, as in the expected 139****5678.
        assertEquals("绑定手机:139****5678", ((TextView) page.findViewById(R.id.qihoopay_pwdPage_bindphone)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.qihoopay_pwdPage_logpwd).getVisibility());
        passwords(page, "111111", "111111");
        page.findViewById(R.id.qihoopay_pwdPage_getverifycode).performClick();
        until(() -> CardPayEndpoints.codes.containsKey("T6001"));
        // Clearing the first code makes setBySms below wait for a fresh one; without it, the wait
        // on codes.containsKey would pass at once on the stale code.
        CardPayEndpoints.codes.clear();
        click(first(page, SmsConfirmDialog.class), "取消");
        setBySms(page, "T6001");
        untilPaid(page);
    }

    @Test
    public void wrongOrEmptyFieldsAreMarkedAndNothingIsSent() throws Exception {
        PassWordPage page = start("T6001");
        // Passwords that differ move focus to the repeat field; empty ones move it to the first
        // field, and in neither case does a dialog appear.
        passwords(page, "246810", "135790");
        page.findViewById(R.id.qihoopay_pwdPage_getverifycode).performClick();
        assertTrue(page.findViewById(R.id.qihoopay_pwdPage_rnewpass).isFocused());
        passwords(page, "", "");
        page.findViewById(R.id.qihoopay_pwdPage_getverifycode).performClick();
        assertTrue(page.findViewById(R.id.qihoopay_pwdPage_newpass).isFocused());
        assertNull(first(page, SmsConfirmDialog.class));
        passwords(page, "246810", "246810");
        enterCode(page, "");
        assertTrue(page.findViewById(R.id.qihoopay_pwdPage_verifycode).isFocused());
        assertFalse(page.isDialogShowing());
    }

    @Test
    public void setsWithTheLoginPassword() throws Exception {
        // For T6002 the page shows the login password field and hides the bound phone, and the
        // code request answers with a toast naming a masked address.
        PassWordPage page = start("T6002");
        assertEquals(View.VISIBLE, page.findViewById(R.id.qihoopay_pwdPage_logpwd).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.qihoopay_pwdPage_bindphone).getVisibility());
        page.findViewById(R.id.qihoopay_pwdPage_getverifycode).performClick();
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("p********@example.com"));
        // A wrong login password first, so the page must show 登录密码错误 before the right one is
        // tried.
        field(page, R.id.qihoopay_pwdPage_logpwd, "wrong");
        passwords(page, "246810", "246810");
        enterCode(page, CardPayEndpoints.codes.get("T6002"));
        until(() -> shows(page, "登录密码错误"));
        field(page, R.id.qihoopay_pwdPage_logpwd, "login2026");
        TextView code = field(page, R.id.qihoopay_pwdPage_verifycode, CardPayEndpoints.codes.get("T6002"));
        code.requestFocus();
        // Passing the field's own imeOptions imitates the keyboard's action key, a second way to
        // submit besides the ENTER key.
        code.onEditorAction(code.getImeOptions());
        untilPaid(page);
    }

    @Test
    public void choosesThePasswordType() throws Exception {
        PassWordPage page = start("T6001");
        ViewGroup container = (ViewGroup) page.findViewById(R.id.qihoopay_pwdPage_pwdcontainer);
        // Bound to the layout: the pull-down is the first child of the container's last child.
        View pullDown = ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        pullDown.performClick();
        ListView chooser = first(page, ListView.class);
        // Position 1 picks the second type; the ArrayTextView must then show pwdTypes[1] and the
        // overlay must be closed.
        chooser.performItemClick(null, 1, 1);
        assertEquals(SetPwdRequest.pwdTypes[1], first(page, ArrayTextView.class).getText().toString());
        assertFalse(page.isOverlayShowing());
        pullDown.performClick();
        // Idling the looper lets the chooser show again, since click only finds buttons that are
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        click(chooser, "取消");
        assertFalse(page.isOverlayShowing());
    }

    @Test
    public void aPaymentFailedAfterTheSetIsBroadcast() throws Exception {
        // For T6003 the set succeeds but the payment after it fails, so the page finishes and
        // broadcasts qcoin_setok_payfail.
        PassWordPage page = start("T6003");
        setBySms(page, "T6003");
        until(page::isFinishing);
        assertTrue(broadcast("qcoin_setok_payfail"));
    }

    @Test
    public void givingUpIsBroadcastAndBackCancels() throws Exception {
        PassWordPage page = start("T6001");
        ((ViewGroup) page.findViewById(R.id.qihoopay_pwdPage_titlebar)).getChildAt(1).performClick();
        assertTrue(page.isFinishing());
        assertTrue(broadcast("invalid_qcoin_setpwd"));
        // A second page is started because the first is already finishing.
        PassWordPage other = start("T6001");
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}
