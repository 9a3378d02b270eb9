/*
 * Bundles one callback with the two per-slot proxies and the last event mask it was registered
 * with.
 */
package com.qihoo360.mobilesafe.telephony_samsung;

import unnamed.PhoneStateCallback;

/**
 * PhoneStateListener的代理,方便监听的多手机卡管理
 */
class ListenerPair {

	final DoubleTelephonyManager owner;

	PhoneStateListenerProxy simOneProxy;
	PhoneStateListenerProxy simTwoProxy;

	/**
	 * Last event mask; listen compares against it to skip re-registering with an unchanged mask.
	 */
	int listenMode;

	public ListenerPair(DoubleTelephonyManager owner,
			PhoneStateCallback listener, int events) {
		this.owner = owner;
		simOneProxy = new PhoneStateListenerProxy(listener, 0);
		simTwoProxy = new PhoneStateListenerProxy(listener, 1);
		this.listenMode = events;
	}
}
