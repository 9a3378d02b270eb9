/*
 * Forwards call state, cell location and service state events to a PhoneStateCallback, adding the
 * slot fixed at construction. One callback can then receive events from both cards and tell them
 * apart. Other PhoneStateListener events keep the base class's empty handlers.
 */
package com.qihoo360.mobilesafe.telephony_mtk;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import unnamed.PhoneStateCallback;

public class PhoneStateListenerProxy extends PhoneStateListener {

    private PhoneStateCallback callback;
    private int slot;

    public PhoneStateListenerProxy(PhoneStateCallback callback, int slot) {
        super();
        this.callback = callback;
        this.slot = slot;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        callback.onCallStateChanged(state, incomingNumber, slot);
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        callback.onCellLocationChanged(location, slot);
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        callback.onServiceStateChanged(serviceState, slot);
    }

}
