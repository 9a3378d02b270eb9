/*
 * Rebuilds the XT882 card list when a broadcast arrives and moves every phone-state listener onto
 * the rebuilt cards. onReceive keeps a fixed order: it silences each entry's two listeners on the
 * old cards, clears and refills the shared static card list, then re-registers each listener with
 * its saved event mask.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephony_xt882.DoubleTelephonyManager;
import com.qihoo360.mobilesafe.telephony_xt882.ListenerEntry;

import java.util.Collection;

/**
 * On an XT882, a SIM change may change which service carries the CDMA card (index 0): the card
 * list is built again and every registered listener moves to the new cards.
 */
public class SimStateReceiver extends BroadcastReceiver {

    /**
     * The manager whose listener map is read and which initPhoneCardsOf fills the static card list
     * from.
     */
    private final DoubleTelephonyManager manager;

    public SimStateReceiver(DoubleTelephonyManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The entries are read once, before the rebuild, so the same listeners are stopped on the
        // old cards and restarted on the new ones.
        Collection entries = DoubleTelephonyManager.getListenerMap(manager).values();
        listenAll(entries, true);
        // The old cards must be cleared before initPhoneCardsOf so that index 0 and 1 hold only
        // the new cards when listenAll runs again.
        DoubleTelephonyManager.phoneCardsList.clear();
        DoubleTelephonyManager.initPhoneCardsOf(manager);
        listenAll(entries, false);
    }

    /**
     * With stop true each listener gets LISTEN_NONE; with stop false it gets its entry's
     * listenState again. Index 0 takes slot0Listener and index 1 takes slot1Listener, so the list
     * needs at least two cards.
     */
    private static void listenAll(Collection entries, boolean stop) {
        for (Object o : entries) {
            ListenerEntry entry = (ListenerEntry) o;
            int events = stop ? PhoneStateListener.LISTEN_NONE : entry.listenState;
            ((PhoneCardInterface) DoubleTelephonyManager.phoneCardsList.get(0))
                    .listen(entry.slot0Listener, events);
            ((PhoneCardInterface) DoubleTelephonyManager.phoneCardsList.get(1))
                    .listen(entry.slot1Listener, events);
        }
    }
}
