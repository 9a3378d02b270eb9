/*
 * Adapts the platform phone-state listener to a callback that needs to know the card: each
 * call-state, cell-location and service-state event is passed on unchanged with the slot id fixed
 * at construction.
 */
package com.qihoo360.mobilesafe.telephony_xt882;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import unnamed.PhoneStateCallback;

public class PhoneStateListenerProxy extends PhoneStateListener {

    /**
     * 0 or 1, as ListenerEntry sets it.
     */
    private final int slotId;
    private PhoneStateCallback callback;

	public PhoneStateListenerProxy(PhoneStateCallback phonecallback, int slot) {
        callback = phonecallback;
        slotId = slot;
    }

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
        callback.onCallStateChanged(state, incomingNumber, slotId);
    }

	@Override
	public void onCellLocationChanged(CellLocation celllocation) {
        callback.onCellLocationChanged(celllocation, slotId);
    }

	@Override
	public void onServiceStateChanged(ServiceState servicestate) {
        callback.onServiceStateChanged(servicestate, slotId);
    }
}
