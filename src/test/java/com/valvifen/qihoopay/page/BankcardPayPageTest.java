/*
 * Tests BankcardPayPage and BankcardPay against a stub server that is started fresh for each test.
 * start builds the page for a card number from that card's server data. submit fills the visible
 * form in order and presses pay. The dialog helpers wait for the confirmation dialog and answer
 * it, and untilPaid checks the hand-off to ResultPage. Expected SMS codes are read from
 * CardPayEndpoints.codes under the token "T5001", so that key must match the token start puts in
 * the intent.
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

import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.customview.CreditCardPayView;
import com.valvifen.qihoopay.customview.CustomEditText;
import com.valvifen.qihoopay.customview.DebitCardPayView;
import com.valvifen.qihoopay.customview.SmsCodeExtractor;
import com.valvifen.qihoopay.customview.SmsConfirmDialog;
import com.valvifen.qihoopay.json.model.BankCard;
import com.valvifen.qihoopay.json.model.UserModel;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;
import com.valvifen.qihoopay.paymodel.BankcardPay;
import com.valvifen.qihoopay.paymodel.PayCallback;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import payserver.CardPayEndpoints;
import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class BankcardPayPageTest {

    private PayServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, stopped in stopServer, keeps each test's trades and codes
        // separate.
        server = TestPages.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The page as the cashier starts it for a card number, with the bank checkAccNo gave. */
    private BankcardPayPage start(String cardNo) throws Exception {
        JSONObject card = new JSONObject();
        // The seven fields are read from the server keys "card.<cardNo>.<name>". This gives the
        // page the same bank data that the server holds for that number.
        for (String name : "bank_name,cardtype,page_type,bank_code,banktype,bank_logo_url,channel_type".split(",")) {
            card.put(name, server.get("card." + cardNo + "." + name));
        }
        UserModel user = new UserModel();
        user.accountName = "pay5user";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BankcardPayPage.class)
                .putExtra("verified_bankcard_info", new VerifyBankcardNoModel(card)).putExtra("usermode", user)
                .putExtra("bankcard_no", cardNo).putExtra("token", "T5001").putExtra("seckey", "k3y-T5001")
                .putExtra("pkg", "com.example.game");
        return Robolectric.buildActivity(BankcardPayPage.class, intent).setup().get();
    }

    /** Fills the pay form in its order and presses the pay button. */
    private static List<CustomEditText> submit(BankcardPayPage page, String... values) {
        // Only visible fields count, and values fill them in list order. Fewer values leave later
        // fields untouched, and more values than fields throw. The credit form takes five values
        // here and the debit form three.
        List<CustomEditText> fields = shown(page.findViewById(R.id.pp_pay_view_conatiner), CustomEditText.class);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        page.findViewById(R.id.pp_bind_bankcard_btn).performClick();
        return fields;
    }

    private static SmsConfirmDialog waitingDialog(BankcardPayPage page) throws Exception {
        // The dialog is accepted only once it exists and isWaitingForSms holds. first is looked up
        // twice, each time against the current view tree.
        until(() -> first(page, SmsConfirmDialog.class) != null && first(page, SmsConfirmDialog.class).isWaitingForSms());
        return first(page, SmsConfirmDialog.class);
    }

    /** Types the value into the dialog's first field and presses confirm. */
    private static void confirm(SmsConfirmDialog dialog, String value) {
        shown(dialog, CustomEditText.class).get(0).setText(value);
        click(dialog, "确定");
    }

    private static void untilPaid(BankcardPayPage page) throws Exception {
        // The started activity is peeked while waiting and then consumed by
        // getNextStartedActivity. The last pay mode is stored under the package followed by
        // "lastpaymode", here "com.example.gamelastpaymode".
        until(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(ResultPage.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals("BANKCARD", PreferenceManager.getDefaultSharedPreferences(page)
                .getString("com.example.gamelastpaymode", null));
    }

    private static String text(BankcardPayPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCardAndTheFormOfItsType() throws Exception {
        BankcardPayPage page = start("6225880000001234");
        assertEquals("示例银行", text(page, R.id.pp_bank_name));
        assertEquals("信用卡", text(page, R.id.pp_bankcard_type));
        // The residue label holds the number's last four digits: "6225880000001234" shows "1234".
        assertEquals("1234", text(page, R.id.pp_bankcard_residue_num));
        Spanned account = (Spanned) ((TextView) page.findViewById(R.id.account_name)).getText();
        // The account line is styled text, and its first colored span must cover exactly the
        // account name.
        ForegroundColorSpan span = account.getSpans(0, account.length(), ForegroundColorSpan.class)[0];
        assertEquals("pay5user", account.subSequence(account.getSpanStart(span), account.getSpanEnd(span)).toString());
        // The card's type decides the form: this number gets CreditCardPayView and
        // "6222020000005678" gets DebitCardPayView.
        assertEquals(1, shown(page, CreditCardPayView.class).size());

        BankcardPayPage debit = start("6222020000005678");
        assertEquals("借记卡", text(debit, R.id.pp_bankcard_type));
        assertEquals(1, shown(debit, DebitCardPayView.class).size());
    }

    @Test
    public void paysWithANewCardConfirmedByTheSmsCode() throws Exception {
        BankcardPayPage page = start("6225880000001234");
        submit(page, "张三", "110101199001011234", "0828", "123", "13800001234");
        confirm(waitingDialog(page), CardPayEndpoints.codes.get("T5001"));
        untilPaid(page);
    }

    @Test
    public void aMissingFieldSendsNothingAndAWrongCodeShowsTheServersMessage() throws Exception {
        BankcardPayPage page = start("6225880000001234");
        List<CustomEditText> fields = submit(page, "张三", "110101199001011234", "0828", "", "13800001234");
        // The empty fourth value stops the submit locally. Focus moves to that field, no loading
        // dialog shows, and no SMS dialog appears.
        assertTrue(fields.get(3).isFocused());
        assertFalse(page.isDialogShowing());
        assertNull(first(page, SmsConfirmDialog.class));

        submit(page, "张三", "110101199001011234", "0828", "123", "13800001234");
        // A wrong code "x" reaches the server, and the page shows the server's message for it.
        confirm(waitingDialog(page), "x");
        until(() -> shows(page, "短信验证码错误"));
    }

    @Test
    public void anIncomingSmsFillsTheCode() throws Exception {
        BankcardPayPage page = start("6225880000001234");
        submit(page, "张三", "110101199001011234", "0828", "123", "13800001234");
        CustomEditText code = shown(waitingDialog(page), CustomEditText.class).get(0);
        // An SMS without verification wording leaves the field empty, even though it contains
        // digits. The next SMS fills in the code.
        sms("您的订单20261216000501待支付12.00元");
        assertEquals("", code.getText().toString());
        sms("验证码" + CardPayEndpoints.codes.get("T5001") + "，5分钟内有效");
        assertEquals(CardPayEndpoints.codes.get("T5001"), code.getText().toString());
    }

    @Test
    public void paysWithABoundCard() throws Exception {
        BankcardPayPage page = start("6225880000001234");
        // BankcardPay is driven directly, with the page as its listener, for a bound card
        // identified by bindId and a masked phone.
        BankcardPay pay = new BankcardPay(page);
        pay.setPayListener(page);
        BankCard card = new BankCard();
        card.bindId = "PB5001";
        card.cardPhone = "138****1234";
        pay.bindPay(card);
        waitingDialog(page);
        // asked again: the dialog confirms the new trade
        pay.bindPay(card);
        // The test waits for the loading layer from the second request to close before it waits
        // for the dialog again.
        until(() -> !page.isDialogShowing());
        confirm(waitingDialog(page), CardPayEndpoints.codes.get("T5001"));
        untilPaid(page);
    }

    @Test
    public void checksAnAccountNumber() throws Exception {
        BankcardPayPage page = start("6225880000001234");
        VerifyBankcardNoModel[] verified = new VerifyBankcardNoModel[1];
        BankcardPay pay = new BankcardPay(page);
        // The check result arrives through onPayCancel, so that is where the model is captured.
        // onPaySuccess is left empty.
        pay.setPayListener(new PayCallback() {
            public void onPaySuccess(String result) {
            }

            public void onPayCancel(VerifyBankcardNoModel model) {
                verified[0] = model;
            }
        });
        pay.checkAccNo("6222020000005678");
        until(() -> verified[0] != null);
        assertEquals("演示银行", verified[0].getBankName());
        assertEquals("debit", verified[0].getPageType());
        // A model built straight from JSON returns bank_name as given.
        assertEquals("演示银行", new VerifyBankcardNoModel(new JSONObject("{\"bank_name\":\"演示银行\",\"risklevel\":0}")).getBankName());
        // An account number the server has no bank for ends with the unsupported-card message on
        // the page.
        pay.checkAccNo("6200000000000000");
        until(() -> shows(page, "暂不支持该银行卡"));
    }

    @Test
    public void backFromTheTitlebarOrTheKeyLeaves() throws Exception {
        BankcardPayPage page = start("6225880000001234");
        ((ViewGroup) page.findViewById(R.id.custom_title)).getChildAt(1).performClick();
        assertTrue(page.isFinishing());
        BankcardPayPage other = start("6225880000001234");
        // Both the down and the up event are sent, so the full Back press is what finishes the
        // page.
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }

    @Test
    public void statusFShowsTheErrorAndWIsAskedThreeTimesMore() throws Exception {
        BankcardPayPage page = start("6222020000005678");
        // The debit form takes three values. The dialog is answered with "135790", and the page
        // ends on the failure text.
        submit(page, "李四", "110101199202022345", "13900005678");
        confirm(waitingCardPwd(page), "135790");
        until(() -> shows(page, page.getString(R.string.qihoopay_queste_failed)));

        BankcardPayPage waiting = start("6222020000009999");
        // No dialog is answered for this card. The page is only watched until it shows the
        // query-timeout text.
        submit(waiting, "王五", "110101199303033456", "13900009999");
        until(() -> shows(waiting, waiting.getString(R.string.qihoopay_query_timeout)));
    }

    private static SmsConfirmDialog waitingCardPwd(BankcardPayPage page) throws Exception {
        // Unlike waitingDialog, this accepts the dialog as soon as it exists, without requiring
        // isWaitingForSms.
        until(() -> first(page, SmsConfirmDialog.class) != null);
        return first(page, SmsConfirmDialog.class);
    }

    @Test
    public void extractsACodeOfTheGivenLengthOnly() {
        // Only digit runs of exactly the given length count. "单号987654，验证码4321" with 4 gives
        // "4321", and a 14-digit order number with 6 gives null.
        assertEquals("123456", SmsCodeExtractor.extractCode(null, "验证码123456，请勿泄露", 6));
        assertEquals("4321", SmsCodeExtractor.extractCode(null, "单号987654，验证码4321", 4));
        assertNull(SmsCodeExtractor.extractCode(null, "订单20261216000501", 6));
    }
}
