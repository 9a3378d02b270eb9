/*
 * Pays orders through each mode of MainActivity under Robolectric, against the PayServer that
 * CashierTestBase starts before each test and stops after it. The static helpers pay, payNewCard,
 * payQcoin and payPhoneCard fill in a tab's form. next then reads the page the cashier starts, and
 * each test feeds that page's result back with receiveResult. assertDialog and assertResultPage
 * check the two possible outcomes. assertDialog hides the overlay afterwards, so the following
 * step waits for a new dialog rather than seeing the old one.
 */
package com.valvifen.qihoopay.page;

import static com.valvifen.qihoopay.page.TestPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.json.model.UserModel;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.paypalm.pppayment.global.PPPaymentActivity;
import com.unionpay.upomp.bypay.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class CashierPayTest extends CashierTestBase {

    /** The cancel dialog shows message; it is closed again. */
    static void assertDialog(MainActivity cashier, String message) throws Exception {
        until(cashier::isOverlayShowing);
        assertTrue(message, TestPages.shows(cashier, message));
        // Without hiding, the next call's wait on isOverlayShowing would pass at once on the
        // dialog still open, and its message check would read the old dialog.
        cashier.hideOverlayLayer();
    }

    static void payNewCard(MainActivity cashier, String cardNo) {
        // Selecting the last card row first sends the typed number to the new-card entry; pay then
        // types cardNo into the first field of the BANKCARD page.
        cashier.bankCardTab.cardsView.selectLastCard();
        pay(cashier, "BANKCARD", cardNo);
    }

    void assertResultPage(MainActivity cashier, String mode, boolean iscard) throws Exception {
        Intent result = next(cashier);
        assertEquals(ResultPage.class.getName(), result.getComponent().getClassName());
        // The order number must equal the one the server holds under the key order.<token>.orderno
        // for this cashier's token.
        assertEquals(server.get("order." + cashier.orderModel.token + ".orderno"),
                ((UserModel) result.getParcelableExtra("result_model")).orderNo);
        // The default here is false, so a missing iscard extra passes only where false is
        // expected.
        assertEquals(iscard, result.getBooleanExtra("iscard", false));
        assertEquals(mode, cashier.currentPayMode);
    }

    @Test
    public void aNewCardNumberIsVerifiedThenPaysByItsChannel() throws Exception {
        MainActivity cashier = open("T1001");
        payNewCard(cashier, "6222000011112222");
        // For 6222000011112222 the cashier starts PPPaymentActivity and passes the number as its
        // data extra.
        Intent sdk = next(cashier);
        assertEquals(PPPaymentActivity.class.getName(), sdk.getComponent().getClassName());
        assertEquals("6222000011112222", sdk.getStringExtra("data"));
        // The same sdk intent is answered three times: RESULT_CANCELED gives the cancelled dialog,
        // -2 the failure dialog and 1 the result page, so the cashier stays ready after each
        // failed answer.
        shadowOf(cashier).receiveResult(sdk, Activity.RESULT_CANCELED, null);
        assertDialog(cashier, "支付已取消");
        shadowOf(cashier).receiveResult(sdk, -2, null);
        assertDialog(cashier, "支付失败");
        shadowOf(cashier).receiveResult(sdk, 1, null);
        assertResultPage(cashier, "BANKCARD", false);

        payNewCard(cashier, "6225000033334444");
        Intent plugin = next(cashier);
        assertEquals(SplashActivity.class.getName(), plugin.getComponent().getClassName());
        // The xml extra is only checked to contain this value; the respCode in the answer decides
        // the outcome, 9999 the failure dialog and 0000 the result page.
        assertTrue(plugin.getStringExtra("xml").contains("20261216000101"));
        shadowOf(cashier).receiveResult(plugin, Activity.RESULT_OK, new Intent().putExtra("xml", "<respCode>9999</respCode>"));
        assertDialog(cashier, "支付失败");
        shadowOf(cashier).receiveResult(plugin, Activity.RESULT_OK, new Intent().putExtra("xml", "<respCode>0000</respCode>"));
        assertResultPage(cashier, "BANKCARD", false);

        payNewCard(cashier, "6228000055556666");
        // For 6228000055556666 no page is read: the cancelled dialog shows, and a message with
        // what 1 and resultStatus 9000 handed to AlipayResultCallback then leads to the result
        // page.
        assertDialog(cashier, "支付已取消");
        new AlipayResultCallback(cashier).handleMessage(Message.obtain(null, 1, "resultStatus={9000};memo={};result={}"));
        assertResultPage(cashier, "BANKCARD", false);

        payNewCard(cashier, "6217000099990000");
        Intent form = next(cashier);
        // 6217000099990000 opens the card form with the number, the verified card info of page
        // type debit and the user of order T1001.
        assertEquals(BankcardPayPage.class.getName(), form.getComponent().getClassName());
        assertEquals("6217000099990000", form.getStringExtra("bankcard_no"));
        assertEquals("debit", ((VerifyBankcardNoModel) form.getParcelableExtra("verified_bankcard_info")).getPageType());
        assertEquals("player01", ((UserModel) form.getParcelableExtra("usermode")).logName);

        payNewCard(cashier, "6212000077778888");
        // 6212000077778888 only raises the adaption toast, while 6200000000000000 gets the
        // unsupported-card dialog.
        until(() -> cashier.getString(R.string.pay_paymode_adaption_message).equals(ShadowToast.getTextOfLatestToast()));
        payNewCard(cashier, "6200000000000000");
        assertDialog(cashier, "暂不支持该银行卡");
    }

    @Test
    public void aBoundCardPaysThroughTheServer() throws Exception {
        MainActivity cashier = open("T1001");
        // With no values typed, the BANKCARD tab pays on its own; paying the same order a second
        // time is refused with 该订单已支付.
        pay(cashier, "BANKCARD");
        assertResultPage(cashier, "BANKCARD", false);
        pay(cashier, "BANKCARD");
        assertDialog(cashier, "该订单已支付");
    }

    @Test
    public void webPayOpensTheWebPageAndItsResultShows() throws Exception {
        MainActivity cashier = start("T1003", "k3y-T1003").get();
        until(() -> cashier.tabPager != null);
        pay(cashier, "ZFBWAP");
        Intent wap = next(cashier);
        assertEquals(WapPayPage.class.getName(), wap.getComponent().getClassName());
        assertEquals("ZFBWAP", wap.getStringExtra("paymode"));
        assertEquals(server.url() + "/wap/pay?token=T1003", wap.getStringExtra("url"));
        // Code 200 back from the web page gives the failure dialog, while 100 with the paymode
        // extra leads to the result page.
        shadowOf(cashier).receiveResult(wap, 200, null);
        assertDialog(cashier, "支付失败");
        shadowOf(cashier).receiveResult(wap, 100, new Intent().putExtra("paymode", "ZFBWAP"));
        assertEquals(ResultPage.class.getName(), next(cashier).getComponent().getClassName());
        pay(cashier, "ZFB");
        assertDialog(cashier, "支付已取消");

        pay(cashier, "QCOIN");
        // On T1003, QCOIN starts the password page for user player03 with a qcoinmode extra. On
        // T1001 it opens the password dialog instead, which is what payQcoin relies on.
        Intent setPwd = next(cashier);
        assertEquals(PassWordPage.class.getName(), setPwd.getComponent().getClassName());
        assertEquals("player03", ((UserModel) setPwd.getParcelableExtra("usermode")).logName);
        assertTrue(setPwd.hasExtra("qcoinmode"));
    }

    @Test
    public void cardsAndQcoinPayThroughTheServer() throws Exception {
        MainActivity cashier = open("T1004");
        // Although the card number and password are typed, the first try gets the empty-input
        // toast because no radio button is checked yet.
        pay(cashier, "MPCARD", "1000200030004000", "123456");
        assertEquals(cashier.getString(R.string.pay_input_empty), ShadowToast.getTextOfLatestToast());
        TestPages.first(cashier, RadioButton.class).setChecked(true);
        pay(cashier, "MPCARD", "1000200030004000", "111111");
        // 111111 is refused with the card-or-password dialog; 123456 then pays, and the result
        // page is marked iscard true.
        assertDialog(cashier, "卡号或卡密码错误");
        pay(cashier, "MPCARD", "1000200030004000", "123456");
        assertResultPage(cashier, "MPCARD", true);

        cashier = open("T1005");
        // An empty password on JNCARD gets the same empty-input toast before 654321 pays.
        pay(cashier, "JNCARD", "9000800070006000", "");
        assertEquals(cashier.getString(R.string.pay_input_empty), ShadowToast.getTextOfLatestToast());
        pay(cashier, "JNCARD", "9000800070006000", "654321");
        assertResultPage(cashier, "JNCARD", true);

        cashier = open("T1001");
        // A wrong password shows 支付密码错误, while qq1234 pays by QCOIN.
        payQcoin(cashier, "wrong");
        assertDialog(cashier, "支付密码错误");
        payQcoin(cashier, "qq1234");
        assertResultPage(cashier, "QCOIN", false);
    }

    static void payQcoin(MainActivity cashier, String payPwd) {
        pay(cashier, "QCOIN");
        // The pay button must raise the overlay holding pwdDialog; its first shown EditText takes
        // the password, and 确定 submits it.
        assertTrue(cashier.isOverlayShowing());
        TestPages.shown(cashier.pwdDialog, EditText.class).get(0).setText(payPwd);
        TestPages.click(cashier.getWindow().getDecorView(), "确定");
    }

    static void payPhoneCard(MainActivity cashier) {
        cashier.selectTab("MPCARD");
        // Selecting the tab and idling the main looper first lets the radio button be found and
        // checked before pay types the card. An unchecked radio gives the empty-input toast, as
        // cardsAndQcoinPayThroughTheServer shows.
        shadowOf(Looper.getMainLooper()).idle();
        TestPages.first(cashier, RadioButton.class).setChecked(true);
        pay(cashier, "MPCARD", "1000200030004000", "123456");
    }

    @Test
    public void aPaidOrderASpentCardTooFewQcoinsAndAnUnknownCardAreRefused() throws Exception {
        MainActivity cashier = open("T1001");
        payPhoneCard(cashier);
        assertResultPage(cashier, "MPCARD", true);
        pay(cashier, "LCSMS");
        assertDialog(cashier, "该订单已支付");
        // Starting a cashier again on the paid order makes it finish, and its first broadcast
        // carries pay_state 100.
        MainActivity again = start("T1001", "k3y-T1001").get();
        until(again::isFinishing);
        assertEquals(100, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getIntExtra("pay_state", 0));

        MainActivity poor = open("T1004");
        // On T1004 the card and password that payPhoneCard types are refused, and QCOIN with the
        // right password fails on the balance.
        payPhoneCard(poor);
        assertDialog(poor, "卡号或卡密码错误");
        payQcoin(poor, "qq1234");
        assertDialog(poor, "Q币余额不足");
        for (String channel : new String[] {"CARD", "PLUGIN"}) {
            // payByType with channel CARD or PLUGIN and this number only shows the
            // unsupported-card dialog. The last check proves that no step on this cashier started
            // a page.
            poor.payByType(new VerifyBankcardNoModel(new JSONObject().put("channel_type", channel)), "6200000000000000");
            assertDialog(poor, "暂不支持该银行卡");
        }
        assertNull(shadowOf(poor).peekNextStartedActivity());
    }

    @Test
    public void theResultReturnsPayStateAndTheNextStartPutsThatModeFirst() throws Exception {
        MainActivity cashier = open("T1001");
        pay(cashier, "LCSMS");
        // The ResultPage is built from the very intent the cashier started, so it carries the
        // extras that assertResultPage checks.
        ResultPage result = Robolectric.buildActivity(ResultPage.class, next(cashier)).setup().get();
        // Confirm sends the result broadcast with pay_state 100, and the cashier finishes. The
        // broadcast's action is the pkg extra com.example.game followed, with no separator, by
        // com.qihoopay.result.
        result.findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.example.gamecom.qihoopay.result", sent.get(0).getAction());
        assertEquals(100, sent.get(0).getIntExtra("pay_state", 0));
        assertTrue(cashier.isFinishing());
        // A new cashier for another order, T1005, lists LCSMS first, the mode just paid.
        assertEquals("LCSMS", open("T1005").tabMap.keySet().iterator().next());
    }
}
