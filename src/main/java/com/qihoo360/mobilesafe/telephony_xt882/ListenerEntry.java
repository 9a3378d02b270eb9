/*
 * Holds one callback's listener proxies for slot 0 and slot 1, together with the listen mask last
 * applied, so DoubleTelephonyManager.listen can skip requests that change nothing.
 */
package com.qihoo360.mobilesafe.telephony_xt882;

import unnamed.PhoneStateCallback;

public class ListenerEntry {

	final DoubleTelephonyManager owner;
	public PhoneStateListenerProxy slot0Listener;
	public PhoneStateListenerProxy slot1Listener;
	public int listenState;
	
    public ListenerEntry(DoubleTelephonyManager phonemanager, PhoneStateCallback mycallback, int state) {
        owner = phonemanager;
        slot0Listener = new PhoneStateListenerProxy(mycallback, 0);
        slot1Listener = new PhoneStateListenerProxy(mycallback, 1); 
        listenState = state;
    }
}
