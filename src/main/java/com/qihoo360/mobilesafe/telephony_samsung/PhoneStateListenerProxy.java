/*
 * Relays phone-state events from one slot's listener to a shared callback and adds the slot id
 * fixed at construction; only call-state, cell-location and service-state changes are forwarded.
 */
package com.qihoo360.mobilesafe.telephony_samsung;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import unnamed.PhoneStateCallback;

/**
 * 代理PhoneStateListener用来区分不同的手机卡
 */
public class PhoneStateListenerProxy extends PhoneStateListener {

	private PhoneStateCallback callback;
	/**
	 * 0 or 1 as set by ListenerPair, passed with every forwarded event.
	 */
	private final int simId;

	public PhoneStateListenerProxy(PhoneStateCallback callback,
			int simId) {
		this.callback = callback;
		this.simId = simId;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		callback.onCallStateChanged(state,
				incomingNumber, simId);
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		callback.onCellLocationChanged(location, simId);
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		callback.onServiceStateChanged(serviceState, simId);
	}
	

}
