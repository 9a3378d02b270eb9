/*
 * Holds the registration state for one callback in DoubleTelephonyManager.listen: one proxy per
 * slot and the last mask that was applied.
 */
package com.qihoo360.mobilesafe.telephony_mtk;

import unnamed.PhoneStateCallback;

class ListenerHolder {
    final DoubleTelephonyManager owner;

    /**
     * Compared against the next mask so that a repeated mask skips re-registration.
     */
    int state;
    PhoneStateListenerProxy slot0Listener;
    PhoneStateListenerProxy slot1Listener;

    public ListenerHolder(final DoubleTelephonyManager dm,
                          final PhoneStateCallback callback, int state) {
        owner = dm;
        slot0Listener = new PhoneStateListenerProxy(
                callback, DoubleTelephonyManager.CARD_ID1);
        slot1Listener = new PhoneStateListenerProxy(
                callback, DoubleTelephonyManager.CARD_ID2);
        this.state = state;
    }
}
