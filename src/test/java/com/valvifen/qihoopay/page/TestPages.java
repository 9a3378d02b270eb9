package com.valvifen.qihoopay.page;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import payserver.CardPayEndpoints;
import payserver.PayServer;

/** What the page tests share: waiting on the main looper, the views shown, an incoming SMS. */
final class TestPages {

    /** A stub payment server the app talks to, no SMS code sent yet. */
    static PayServer startServer() throws Exception {
        PayServer server = new PayServer();
        System.setProperty("qihoopay.server", server.url());
        CardPayEndpoints.codes.clear();
        return server;
    }

    /** Runs the main looper (its clock 200 ms a step) until done, or fails after a while. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The shown views of the type, in screen order. */
    static <T extends View> List<T> shown(Activity activity, Class<T> type) {
        return shown(activity.getWindow().getDecorView(), type);
    }

    static <T extends View> List<T> shown(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    /** The first shown view of the type, or null. */
    static <T extends View> T first(Activity activity, Class<T> type) {
        List<T> found = shown(activity, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /** Whether a shown text holds the words. */
    static boolean shows(Activity activity, String words) {
        for (TextView view : shown(activity, TextView.class)) {
            if (view.getText().toString().contains(words)) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the shown button with the text. */
    static void click(View root, String text) {
        for (Button button : shown(root, Button.class)) {
            if (button.getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** An SMS arrives: the SMS_RECEIVED broadcast with a GSM SMS-DELIVER pdu (UCS2 text). */
    static void sms(String text) throws Exception {
        byte[] ud = text.getBytes("UTF-16BE");
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC, SMS-DELIVER, from 10086, PID 0, UCS2, time stamp 26-12-16 12:34:00, length
        pdu.write(new byte[] { 0, 4, 5, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0, 8,
                0x62, 0x21, 0x61, 0x21, 0x43, 0, 0, (byte) ud.length });
        pdu.write(ud);
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[] { pdu.toByteArray() });
        intent.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
