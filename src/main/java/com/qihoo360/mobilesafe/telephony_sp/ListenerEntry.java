/*
 * Keeps, for one PhoneStateCallback, the two per-slot proxies given to the phone cards and the
 * event mask last asked for, so DoubleTelephonyManager.listen can compare and update it.
 */
package com.qihoo360.mobilesafe.telephony_sp;

import unnamed.PhoneStateCallback;

class ListenerEntry {
    PhoneStateListenerProxy proxy0;
    PhoneStateListenerProxy proxy1;
    int state;

    final DoubleTelephonyManager owner;

    public ListenerEntry(final DoubleTelephonyManager owner, final PhoneStateCallback listener, final int state) {
        this.owner = owner;
        this.proxy0 = new PhoneStateListenerProxy(listener, 0/*TelephonyManager.SIM_ID_1*/);
        this.proxy1 = new PhoneStateListenerProxy(listener, 1/*TelephonyManager.SIM_ID_2*/);
        this.state = state;
    }
}
