/*
 * Bridges a platform PhoneStateListener to a PhoneStateCallback for one SIM slot. Each of the
 * three overridden events is passed on unchanged, with the slot number fixed at construction
 * added, so one callback registered on both slots can tell which slot reported.
 */
package com.qihoo360.mobilesafe.telephony_sp;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import unnamed.PhoneStateCallback;

public class PhoneStateListenerProxy extends PhoneStateListener {

    private PhoneStateCallback listener;
    private final int slot;

    public PhoneStateListenerProxy(final PhoneStateCallback listener, final int slot) {
        this.listener = listener;
        this.slot = slot;
    }

    @Override
    public void onCallStateChanged(final int state, final String incomingNumber) {
        listener.onCallStateChanged(state, incomingNumber, slot);
    }

    @Override
    public void onCellLocationChanged(final CellLocation location) {
        listener.onCellLocationChanged(location, slot);
    }

    @Override
    public void onServiceStateChanged(final ServiceState state) {
        listener.onServiceStateChanged(state, slot);
    }
}
