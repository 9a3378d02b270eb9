package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * One card of a dual-card phone. Each answer comes from the telephony service that serves the card,
 * found by its service name; a family whose cards share one service overrides them.
 */
public abstract class PhoneCardInterface {

    protected final int cardId;
    protected final TelephonyManager telephonyManager;

    protected PhoneCardInterface(int cardId, Context context, String serviceName) {
        this.cardId = cardId;
        telephonyManager = (TelephonyManager) context.getSystemService(serviceName);
    }

    /**
     * True while the card's SIM is ready.
     */
    public boolean isAvailable() {
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public int getDataState() {
        return telephonyManager.getDataState();
    }

    public boolean hasIccCard() {
        return telephonyManager.hasIccCard();
    }

    public int getCallState() {
        return telephonyManager.getCallState();
    }

    /**
     * The SIM's operator, as MCC+MNC ("46003").
     */
    public String getCardOperator() {
        return telephonyManager.getSimOperator();
    }

    public void listen(PhoneStateListener listener, int events) {
        telephonyManager.listen(listener, events);
    }
}
