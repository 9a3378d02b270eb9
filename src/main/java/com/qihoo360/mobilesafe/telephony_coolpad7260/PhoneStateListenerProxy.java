/*
 * Relays one card's phone-state events to a shared callback, tagged with that card's index.
 * Call-state changes are checked against the card's own reported state and the last state
 * forwarded, so duplicate notifications are dropped. Cell-location and service-state events pass
 * straight through.
 */
package com.qihoo360.mobilesafe.telephony_coolpad7260;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import unnamed.PhoneStateCallback;
import unnamed.PhoneCard;

/**
 * 单卡情况下的监听
 */
public class PhoneStateListenerProxy extends PhoneStateListener {
    private final int cardId;
    private final PhoneCard card;
    private PhoneStateCallback callback;
    //解决重复收到信号的问题
    private int lastState;

    public PhoneStateListenerProxy(PhoneStateCallback callback, int cardId, PhoneCard card) {
        this.callback = callback;
        this.cardId = cardId;
        this.card = card;
        // -1 matches no call state, so the first accepted state always counts as a change.
        this.lastState = -1;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // The card's own call state is read and compared with the state the platform passed in.
        int mystate = card.getCallState();

        Log.i("PhoneStateListenerProxy", "coolpad7260 mCardId=" + cardId +
      		"\t state=" + state + "\t mystate=" + mystate + "\t mLastState=" + lastState);

        // The card reports 3 for off-hook; it is only accepted after ringing
        if (mystate == 3 && lastState != TelephonyManager.CALL_STATE_RINGING) {
            return;
        }
        if (mystate == 3) {
            mystate = TelephonyManager.CALL_STATE_OFFHOOK;
        }

        // Card 0 forwards only when the platform state agrees with the card's state and differs
        // from the last one sent; card 1 relies on its own state alone. Example: card 1 reporting
        // 3 right after ringing is sent once as OFFHOOK.
        if (cardId == 0 && state == mystate && state != lastState) {
            Log.i("PhoneStateListenerProxy", "send message: mCardId=" + cardId + "; state=" +
                    state);
            lastState = state;
            callback.onCallStateChanged(state, incomingNumber, cardId);
        }

        if (cardId == 1 && mystate != lastState) {
            Log.i("PhoneStateListenerProxy", "send message: mCardId=" + cardId + "; state=" +
                    mystate);
            lastState = mystate;
            callback.onCallStateChanged(mystate, incomingNumber, cardId);
        }
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        callback.onCellLocationChanged(location, cardId);
    }

    @Override
    public void onServiceStateChanged(ServiceState state) {
        callback.onServiceStateChanged(state, cardId);
    }
}
