/*
 * Tests MyBankCardPage, which lists bound cards in a credit tab and a saving tab, against its own
 * PayServer. The server's url is set as the qihoopay.server property before each test. start
 * builds the page from the same extras the cashier passes and runs posted work for 200 ms. texts,
 * label and clickDelete read and tap rows in the view tree, and waitFor idles the looper until an
 * unbind request ends. rootBroadcasts picks out the broadcasts addressed to the cashier: one is
 * sent when leaving after an unbind, and none when nothing was unbound.
 */
package com.valvifen.qihoopay.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.Start;
import com.valvifen.qihoopay.json.model.BankCard;
import com.valvifen.qihoopay.json.model.CreateOrderModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import payserver.PayServer;

@RunWith(RobolectricTestRunner.class)
public class MyBankCardPageTest {

    PayServer server;

    @Before
    public void startServer() throws Exception {
        server = new PayServer();
        // The cashier takes its server from this property, as the offline case in MainActivityTest
        // shows, so the property is set before any page is started.
        System.setProperty("qihoopay.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The page started as the cashier starts it, on the server's cards B4001 (saving) and B4002, B4003 (credit). */
    MyBankCardPage start(String[] deposit, String[] credit) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyBankCardPage.class);
        intent.putParcelableArrayListExtra("bind_deposit_cards_list", Start.cards(server, deposit));
        intent.putParcelableArrayListExtra("bind_credit_cards_list", Start.cards(server, credit));
        intent.putExtra("log_name", "cardfan");
        intent.putExtra("create_model", new CreateOrderModel("T4001", "k3y-T4001", "com.example.game"));
        MyBankCardPage page = Robolectric.buildActivity(MyBankCardPage.class, intent).setup().get();
        // Advancing the main looper 200 ms lets work posted with a delay during setup run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return page;
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // The loop runs at most 300 rounds of idling plus a 50 ms sleep, about 15 seconds, and
        // then the condition must hold; the sleep lets real time pass for the server's answer.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    static List<String> texts(View view, List<String> into) {
        // Buttons and edit fields are TextViews too, so their texts are collected as well.
        if (view.isShown() && view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        }
        // Hidden views and their subtrees are skipped, because the loop runs only while view is
        // shown and is a ViewGroup.
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    static List<String> texts(MyBankCardPage page) {
        return texts(page.getWindow().getDecorView(), new ArrayList<String>());
    }

    static void clickDelete(MyBankCardPage page, String lastNo) {
        for (View v : page.getWindow().getDecorView().getTouchables()) {
            View item = (View) v.getParent();
            // The row's card number is read only for the delete button: && stops before
            // findViewById on other touchables, whose parent need not be a row.
            if (v.getId() == R.id.qihoopay_my_bank_card_item_delete
                    && lastNo.equals(((TextView) item.findViewById(R.id.qihoopay_my_bank_card_item_cardno)).getText().toString())) {
                v.performClick();
                return;
            }
        }
        // A missing row fails the test instead of silently clicking nothing.
        throw new AssertionError("no row " + lastNo);
    }

    @Test
    public void showsTheBoundCardsInTwoTabs() throws Exception {
        MyBankCardPage page = start(new String[] {"B4001"}, new String[] {"B4002", "B4003"});
        List<String> shown = texts(page);
        // The credit tab shows ICBC 5678 and the second card 9012, next to both tab titles and the
        // log name.
        assertTrue(shown.toString(), shown.containsAll(List.of("cardfan", "信用卡", "储蓄卡", "工商银行", "5678", "建设银行", "9012")));
        assertEquals(0, page.tabViewPager.getViewPager().getCurrentItem());
        ImageView logo = (ImageView) page.tabViewPager.findViewWithTag("ICBC");
        // ICBC's logo uses the default bank logo resource.
        assertEquals(R.drawable.qihoopay_bank_logo_default, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("信用卡", label(page, "ICBC"));
        assertEquals("储蓄卡", label(page, "CMB"));
    }

    /** The card kind shown on the row of the bank's card. */
    static String label(MyBankCardPage page, String bankType) {
        // The view tagged with the bank type is the row's logo; its parent row holds the
        // credit-or-saving label.
        View row = (View) page.tabViewPager.findViewWithTag(bankType).getParent();
        return ((TextView) row.findViewById(R.id.qihoopay_my_bank_card_item_iscredit)).getText().toString();
    }

    static void assertIndicatorUnder(MyBankCardPage page, int tab) {
        View indicator = page.findViewById(R.id.iv_bg);
        View tabView = page.tabViewPager.getTabs().getChildAt(tab);
        // The two centres must match within 2 px. For example, a tab at left 0 with width 240 has
        // centre 120, so an indicator 100 wide must start between 68 and 72.
        assertEquals(tabView.getLeft() + tabView.getWidth() / 2, indicator.getLeft() + indicator.getWidth() / 2, 2);
        assertTrue(indicator.getWidth() > 0);
        assertEquals(tab, page.tabViewPager.getViewPager().getCurrentItem());
        assertTrue(tabView.isSelected());
        // The pager's item, the selected tab and selectedIndex must all agree.
        assertEquals(tab, page.selectedIndex);
    }

    @Test
    public void aTapOrASwipeSelectsATab() throws Exception {
        MyBankCardPage page = start(new String[] {"B4001"}, new String[] {"B4002"});
        assertIndicatorUnder(page, 0);
        // Idling 1 s after tapping tab 1 lets the change settle before the indicator is checked.
        page.tabViewPager.getTabs().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertIndicatorUnder(page, 1);
        assertFalse(page.tabViewPager.getTabs().getChildAt(0).isSelected());

        View pager = page.tabViewPager.getViewPager();
        long t = SystemClock.uptimeMillis();
        int y = pager.getHeight() / 2;
        // A drag to the right from x 20 to x 300 in 20 px steps, at about one pixel per
        // millisecond, pages back from tab 1 to tab 0.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 40; x <= 300; x += 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 300, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertIndicatorUnder(page, 0);

        // the tabs built anew: the indicator is measured again
        page.tabViewPager.clearTabs();
        page.tabViewPager.addTabs(new ArrayList<>(List.of("信用卡", "储蓄卡")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(page.findViewById(R.id.iv_bg).getWidth() > 0);
    }

    @Test
    public void anEmptySideShowsItsPlaceholderAndNoCardsTheMessage() throws Exception {
        MyBankCardPage page = start(new String[] {"B4001"}, new String[0]);
        // With no credit cards the page opens on tab 1, the saving side, and the credit side shows
        // its placeholder.
        assertIndicatorUnder(page, 1);
        assertTrue(texts(page).containsAll(List.of("没有绑定的信用卡", "招商银行")));

        page = start(new String[0], new String[0]);
        // With no cards at all the tab pager is gone and the no-card message shows.
        assertEquals(View.GONE, page.tabViewPager.getVisibility());
        assertTrue(texts(page).contains("您还没有绑定银行卡"));
    }

    List<Intent> rootBroadcasts() {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // The action is the pkg com.example.game followed, with no separator, by
            // com.qihoopay.rootact.
            if ("com.example.gamecom.qihoopay.rootact".equals(i.getAction())) {
                sent.add(i);
            }
        }
        return sent;
    }

    @Test
    public void unbindingCardsTakesThemOffAndBackTellsTheCashier() throws Exception {
        MyBankCardPage page = start(new String[] {"B4001"}, new String[] {"B4002", "B4003"});
        clickDelete(page, "5678");
        // The dialog stays up while the unbind runs; once it closes, the 5678 row is gone and 9012
        // remains.
        assertTrue(page.isDialogShowing());
        waitFor(() -> !page.isDialogShowing());
        assertFalse(texts(page).contains("5678"));
        assertTrue(texts(page).contains("9012"));
        clickDelete(page, "9012");
        waitFor(() -> !page.isDialogShowing());
        // After both credit cards are unbound the credit placeholder shows, and the saving card
        // 1234 stays.
        assertTrue(texts(page).containsAll(List.of("没有绑定的信用卡", "1234")));

        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back reports the unbound bind ids joined by a bar, here B4002|B4003, and finishes the
        // page.
        assertEquals("B4002|B4003", rootBroadcasts().get(0).getStringExtra("unbind_card_id"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRefusedUnbindShowsTheServersMessageAndKeepsTheCard() throws Exception {
        MyBankCardPage page = start(new String[] {"B4001"}, new String[0]);
        ((BankCard) page.depositAdapter.getItem(0)).bindId = "B4999";
        // Changing the row's bindId to B4999 makes the server refuse the unbind; its message
        // appears as a toast, and the 1234 row stays.
        clickDelete(page, "1234");
        waitFor(() -> !page.isDialogShowing());
        assertEquals("该银行卡未绑定或已解绑", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(page).contains("1234"));
    }

    @Test
    public void theBackButtonLeavesWithNothingToTellWhenNoneWasUnbound() throws Exception {
        MyBankCardPage page = start(new String[] {"B4001"}, new String[0]);
        ((View) page.findViewById(R.id.qihoopay_mybankcard_titlebar).getTouchables().get(0)).performClick();
        // The title bar's first touchable leaves the page, and with nothing unbound no root
        // broadcast is sent.
        assertTrue(page.isFinishing());
        assertTrue(rootBroadcasts().isEmpty());
    }
}
