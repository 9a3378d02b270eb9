/*
 * Holds, for one callback, the two proxy listeners built for slots 0 and 1 and the event mask last
 * registered, so that DoubleTelephonyManager.listen can reuse the same proxies when that mask
 * changes.
 */
package com.qihoo360.mobilesafe.telephony_xt800;

import com.qihoo360.mobilesafe.telephony_xt882.PhoneStateListenerProxy;

import unnamed.PhoneStateCallback;

class CardListeners {
    PhoneStateListenerProxy slot0Listener;
    PhoneStateListenerProxy slot1Listener;
    int listenState;
    final DoubleTelephonyManager owner;

    public CardListeners(DoubleTelephonyManager owner,
                         PhoneStateCallback listener, int events) {
        this.owner = owner;
        this.slot0Listener = new PhoneStateListenerProxy(listener, 0);

        this.slot1Listener = new PhoneStateListenerProxy(listener, 1);

        this.listenState = events;
    }
}
