/*
 * Checks how MainActivity loads an order and reacts before and after paying, started through
 * CashierTestBase.start or open against the PayServer fixture. The tests cover the loading layer
 * and tab order, failures while loading, and refusal of answers signed with the wrong key. They
 * also cover the rules of buildPayModeMap, tab and card-list switching, leaving by back, the root
 * broadcasts other pages send, and the telephony setup tied to the cashier's lifecycle. Views are
 * reached by child index through layer, the title bar and the tab strip, so these tests depend on
 * the view order the layouts give.
 */
package com.valvifen.qihoopay.page;

import static com.valvifen.qihoopay.page.TestPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.customview.CustomCardsListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CashierTestBase {

    @Test
    public void opensWithTheOrdersPayModesLastUsedFirst() throws Exception {
        // The preference key is the pkg extra com.example.game joined directly to lastpaymode;
        // setting it to JNCARD makes JNCARD the first tab.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("com.example.gamelastpaymode", "JNCARD").commit();
        // Delaying the order endpoint by 500 ms keeps the loading layer, root child 3, visible
        // right after setup, so the first check can see it before the tabs appear.
        server.endpoint("/securePay/getOrder/v/2", (token, params) -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            return server.order(token);
        });
        MainActivity cashier = start("T1001", "k3y-T1001").get();
        assertEquals(View.VISIBLE, layer(cashier, 3).getVisibility());
        until(() -> cashier.tabPager != null);
        assertEquals(View.GONE, layer(cashier, 3).getVisibility());
        // JNCARD leads because of the preference, the other modes follow, and MORE comes last; tab
        // 0 is current and selected, and its title is 游戏卡.
        assertEquals(List.of("JNCARD", "BANKCARD", "ZFB", "MPCARD", "LCSMS", "QCOIN", "MORE"),
                new ArrayList<>(cashier.tabMap.keySet()));
        ViewGroup tabs = cashier.tabPager.getTabs();
        assertEquals("游戏卡", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(0, currentTab(cashier));
        assertTrue(tabs.getChildAt(0).isSelected());
        // The shown texts include the amount 6.00, the goods, the tab title, the pay button and
        // the version.
        for (String shown : List.of("金额：6.00", "商品：60金币", "游戏卡", "立即支付", "版本：1.0.1")) {
            assertTrue(shown, TestPages.shows(cashier, shown));
        }
    }

    @Test
    public void anUnknownOrderOrNoServerShowsTheCancelDialogAndNoTabs() throws Exception {
        // An unknown token ends in the cancel dialog with 订单不存在, and no tab pager is built.
        MainActivity unknown = start("T9999", "k3y").get();
        until(unknown::isOverlayShowing);
        assertTrue(TestPages.shows(unknown, "订单不存在"));
        assertNull(unknown.tabPager);

        // started from the launcher, with no extras: leaving does not crash
        ActivityController<MainActivity> bare = Robolectric.buildActivity(MainActivity.class).setup();
        // Without any extras the cashier still reaches its dialog, and destroying it must not
        // throw.
        until(bare.get()::isOverlayShowing);
        bare.destroy();

        System.setProperty("qihoopay.server", "http://127.0.0.1:9");
        MainActivity offline = start("T1001", "k3y-T1001").get();
        until(offline::isOverlayShowing);
        assertTrue(TestPages.shows(offline, offline.getString(R.string.qihoopay_queste_failed)));
        assertNull(offline.tabPager);
    }

    @Test
    public void anOrderPaidBeforeEndsTheCashierAsPaid() throws Exception {
        // T1002 is an order paid earlier: the cashier finishes by itself, and its first broadcast
        // carries pay_state 100.
        MainActivity cashier = start("T1002", "k3y-T1002").get();
        until(cashier::isFinishing);
        assertEquals(100, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getIntExtra("pay_state", 0));
    }

    @Test
    public void anAnswerSignedWithAnotherKeyIsRefused() throws Exception {
        MainActivity cashier = start("T1001", "k3y-T1001").get();
        // The record is signed with 0123, which is not the order's key. Both
        // OrderRequestCallback.onResult and handleOrderResult must answer it with the security
        // error.
        JSONObject answer = new JSONObject().put("result_code", "0000").put("result_msg", "成功")
                .put("record", new JSONObject().put("paydata", "x").put("sign", "0123"));
        new OrderRequestCallback(cashier).onResult(200, answer);
        assertTrue(TestPages.shows(cashier, cashier.getString(R.string.secury_Exception)));
        // Hiding the overlay between checks keeps the next shows check from passing on the dialog
        // already open.
        cashier.hideOverlayLayer();
        cashier.handleOrderResult(200, answer);
        assertTrue(TestPages.shows(cashier, cashier.getString(R.string.secury_Exception)));
        cashier.hideOverlayLayer();
        // A query answer with result code 2001 shows its result_msg as the dialog text.
        cashier.handleQueryResult(200, new JSONObject().put("result_code", "2001").put("result_msg", "暂不支持该银行卡"),
                "CARD", "");
        assertTrue(TestPages.shows(cashier, "暂不支持该银行卡"));
    }

    @Test
    public void payModesKeepTheLastUsedFirstDropOtsmsWithLcsmsAndUnknownModes() throws Exception {
        MainActivity cashier = open("T1001");
        // XYZ is dropped as unknown, and OTSMS is kept because LCSMS is not in the list.
        assertEquals(List.of("ZFB", "OTSMS"), new ArrayList<>(cashier.buildPayModeMap("ZFB,OTSMS,XYZ").keySet()));
        // showResultPage with LCSMS records it as the last mode used. LCSMS then moves to the
        // front and OTSMS is dropped beside it, while a list without LCSMS keeps its given order.
        cashier.showResultPage("LCSMS", cashier.orderInfo.userModel, cashier.orderModel, false);
        assertEquals(List.of("LCSMS", "ZFB"), new ArrayList<>(cashier.buildPayModeMap("ZFB,OTSMS,LCSMS").keySet()));
        assertEquals(List.of("ZFB", "OTSMS"), new ArrayList<>(cashier.buildPayModeMap("ZFB,OTSMS").keySet()));
    }

    @Test
    public void tabsTheMoreListAndTheBankCardsSwitchModes() throws Exception {
        MainActivity cashier = open("T1001");
        // Tapping tab 2 moves the pager to item 2. Tapping the seventh tab and then the view
        // tagged QCOIN moves it to item 5.
        cashier.tabPager.getTabs().getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, currentTab(cashier));
        cashier.tabPager.getTabs().getChildAt(6).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        cashier.getWindow().getDecorView().findViewWithTag("QCOIN").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, currentTab(cashier));

        CustomCardsListView cards = cashier.bankCardTab.cardsView;
        // At first only the first card row is visible; tapping it shows all three, and tapping row
        // 2 leaves only that row.
        assertEquals(List.of(true, false, false), shownRows(cards));
        cards.getChildAt(0).performClick();
        assertEquals(List.of(true, true, true), shownRows(cards));
        cards.getChildAt(2).performClick();
        assertEquals(List.of(false, false, true), shownRows(cards));

        ((ViewGroup) cashier.findViewById(R.id.titlebar)).getChildAt(2).performClick();
        // The title bar's third child brings up the content layer. That layer's first child
        // returns to tab 0, where the card choice shows.
        assertTrue(cashier.isContentShowing());
        layer(cashier, 1).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, currentTab(cashier));
        assertTrue(TestPages.shows(cashier, "选择银行卡"));
        TestPages.click(cashier.getWindow().getDecorView(), "我的银行卡");
        // 我的银行卡 starts MyBankCardPage with the single bound credit card of T1001 in its extras.
        Intent next = shadowOf(cashier).getNextStartedActivity();
        assertEquals(MyBankCardPage.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getParcelableArrayListExtra("bind_credit_cards_list").size());
    }

    static List<Boolean> shownRows(CustomCardsListView cards) {
        List<Boolean> rows = new ArrayList<>();
        // The last child of the card list is not counted, so a list with four children gives three
        // rows.
        for (int i = 0; i < cards.getChildCount() - 1; i++) {
            rows.add(cards.getChildAt(i).getVisibility() == View.VISIBLE);
        }
        return rows;
    }

    @Test
    public void backOrTheBackButtonAsksAndConfirmLeavesWithTheCancelResult() throws Exception {
        MainActivity cashier = open("T1001");
        cashier.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The confirm dialog is up; the nested child at index 1 of the overlay closes it without
        // leaving the cashier.
        assertTrue(TestPages.shows(cashier, "确定要放弃本次支付吗？"));
        ((ViewGroup) ((ViewGroup) layer(cashier, 2).getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        assertFalse(cashier.isOverlayShowing());

        ((ViewGroup) cashier.findViewById(R.id.titlebar)).getChildAt(1).performClick();
        // The title bar's second child asks the same question, and 确定 sends the result broadcast
        // with pay_state 300. The broadcast is read before the looper runs, while finishing is
        // checked only after idling.
        TestPages.click(cashier.getWindow().getDecorView(), "确定");
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.example.gamecom.qihoopay.result", result.getAction());
        assertEquals(300, result.getIntExtra("pay_state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void hearsUnbindQcoinAndPayStateFromTheOtherPages() throws Exception {
        MainActivity cashier = open("T1001");
        // Unbinding B01 leaves one card in orderInfo, and the card list drops to three children.
        cashier.sendRootBroadcast(new Intent().putExtra("unbind_card_id", "B01").getExtras());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, cashier.orderInfo.bankCards.list.size());
        assertEquals(3, cashier.bankCardTab.cardsView.getChildCount());

        // Each flag arrives as extras of a root broadcast and gives its own toast; pay_state 100
        // then makes the cashier finish.
        cashier.sendRootBroadcast(new Intent().putExtra("invalid_qcoin_setpwd", true).getExtras());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cashier.getString(R.string.qcoin_pwd_invalid), ShadowToast.getTextOfLatestToast());
        cashier.sendRootBroadcast(new Intent().putExtra("qcoin_setok_payfail", true).getExtras());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cashier.getString(R.string.qcoin_setok_payfail), ShadowToast.getTextOfLatestToast());

        cashier.sendRootBroadcast(new Intent().putExtra("pay_state", 100).getExtras());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void telephonyStartsWithTheCashierAndEndsWithIt() throws Exception {
        // With the device model set to MTK 6577, starting the cashier sets
        // OperatorInterface.telephoneEnvConfig, and destroying it clears the value again.
        ShadowBuild.setModel("MTK 6577");
        ActivityController<MainActivity> controller = start("T1001", "k3y-T1001");
        assertNotNull(OperatorInterface.telephoneEnvConfig);
        controller.destroy();
        assertNull(OperatorInterface.telephoneEnvConfig);
    }
}
