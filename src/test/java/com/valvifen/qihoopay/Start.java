/*
 * Drives one payment page for inspection instead of asserting. start turns the page and extras
 * system properties into a launch intent. parcelable supplies fresh model objects for dotted
 * extras, and cards turns the server's card keys into BankCard extras. The page then runs on about
 * three seconds of looper time. After that, print walks the visible view tree and the decor view
 * is drawn to a PNG.
 */
package com.valvifen.qihoopay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvifen.qihoopay.json.model.BankCard;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.json.model.QCOINModel;
import com.valvifen.qihoopay.json.model.UserModel;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import payserver.PayServer;

/**
 * The start command (see README): runs the stub payment server, starts the page named by -Dpage
 * with the extras of -Dextras under Robolectric, prints the texts the screen shows and writes
 * target/screen.png. Extras are name=value pairs split by ';': "name:bool=true", "name:int=5",
 * "model.field=value" for a field of a Parcelable extra (create_model too), "name:cards=B1,B2" for a
 * list of the server's bound cards; {server} stands for the server's address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** A new Parcelable for the extra name: the pages' models. */
    static Object parcelable(String name) {
        // Any name other than the three listed gets a UserModel. CreateOrderModel starts with all
        // three arguments null.
        if ("create_model".equals(name)) {
            return new CreateOrderModel(null, null, null);
        } else if (name.equals("verified_bankcard_info")) {
            return new VerifyBankcardNoModel(new JSONObject());
        } else if (name.equals("qcoinmode")) {
            return new QCOINModel();
        }
        return new UserModel();
    }

    @Test
    public void start() throws Exception {
        PayServer server = new PayServer();
        System.setProperty("qihoopay.server", server.url());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName("com.valvifen.qihoopay.page." + System.getProperty("page", "MainActivity")));
        // Pairs without '=' are skipped, including the single empty string that the default ""
        // splits into. The name is trimmed but the value is not, and {server} is replaced before
        // any typing.
        for (String pair : System.getProperty("extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String name = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).replace("{server}", server.url());
            // Each suffix is cut off by its own length (":bool" 5, ":int" 4, ":cards" 6), so
            // "count:int=5" becomes int extra "count" with 5. parseBoolean gives false for
            // anything but "true" in any case, and parseInt throws on a non-number.
            if (name.endsWith(":bool")) {
                intent.putExtra(name.substring(0, name.length() - 5), Boolean.parseBoolean(value));
            } else if (name.endsWith(":int")) {
                intent.putExtra(name.substring(0, name.length() - 4), Integer.parseInt(value));
            } else if (name.endsWith(":cards")) {
                intent.putParcelableArrayListExtra(name.substring(0, name.length() - 6), cards(server, value.split(",")));
            } else if (name.contains(".")) {
                String extra = name.substring(0, name.indexOf('.'));
                Object model = intent.hasExtra(extra) ? intent.getParcelableExtra(extra) : parcelable(extra);
                Field field = model.getClass().getDeclaredField(name.substring(extra.length() + 1));
                field.setAccessible(true);
                field.set(model, value);
                intent.putExtra(extra, (android.os.Parcelable) model);
            } else {
                intent.putExtra(name, value);
            }
        }
        // The class is read back from the intent's component, which is why the unchecked cast is
        // needed.
        Class<Activity> page = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        // Thirty rounds of 100 ms looper time plus a real sleep let server replies and posted work
        // reach the screen before it is captured.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(root);
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen: target/screen.png");
        server.stop();
    }

    /** The cards of the server's data (card.<bindid>.<field>) as the app gets them. */
    public static ArrayList<Parcelable> cards(PayServer server, String... bindIds) throws Exception {
        ArrayList<Parcelable> cards = new ArrayList<>();
        for (String id : bindIds) {
            JSONObject json = new JSONObject();
            for (String key : server.data.stringPropertyNames()) {
                if (key.startsWith("card." + id + ".")) {
                    json.put(key.substring(id.length() + 6), server.get(key));
                }
            }
            cards.add(new BankCard(json));
        }
        return cards;
    }

    private static void print(View view) throws Exception {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            // The WebView's last loaded URL is fetched again here. Tags are replaced by spaces and
            // whitespace runs collapsed, so only the page's text is printed.
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            System.out.println("[web page " + url + "] " + new String(new URL(url).openStream().readAllBytes(),
                    "UTF-8").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
