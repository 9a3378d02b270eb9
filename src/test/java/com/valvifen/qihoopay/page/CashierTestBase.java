package com.valvifen.qihoopay.page;

import static com.valvifen.qihoopay.page.TestPages.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valvifen.qihoopay.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import payserver.PayServer;

/** The cashier as a merchant's app starts it, against the stub payment server. */
public abstract class CashierTestBase {

    PayServer server;

    @Before
    public void startServer() throws Exception {
        server = TestPages.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static ActivityController<MainActivity> start(String token, String seckey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("token", token)
                .putExtra("seckey", seckey).putExtra("pkg", "com.example.game");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The cashier of order token, with its tabs. */
    static MainActivity open(String token) throws Exception {
        MainActivity cashier = start(token, "k3y-" + token).get();
        until(() -> cashier.tabPager != null);
        return cashier;
    }

    /** The root view's layers: 1 content, 2 overlay, 3 loading. */
    static ViewGroup layer(MainActivity cashier, int index) {
        return (ViewGroup) ((ViewGroup) cashier.findViewById(R.id.customview_rootView_custom)).getChildAt(index);
    }

    static int currentTab(MainActivity cashier) {
        return cashier.tabPager.getViewPager().getCurrentItem();
    }

    /** The next page the cashier starts, once it starts one. */
    static Intent next(MainActivity cashier) throws Exception {
        until(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        return shadowOf(cashier).getNextStartedActivity();
    }

    /** Selects mode's tab, types values into the fields of its page, in their order, and taps its pay button. */
    static void pay(MainActivity cashier, String mode, String... values) {
        cashier.selectTab(mode);
        shadowOf(Looper.getMainLooper()).idle();
        List<EditText> fields = TestPages.shown(cashier.showTargetContent(mode), EditText.class);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        TestPages.click(cashier.showTargetContent(mode), "立即支付");
    }
}
