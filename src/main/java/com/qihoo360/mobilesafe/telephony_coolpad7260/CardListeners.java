/*
 * Holds, for one callback, a listener proxy for each card, built from entries 0 and 1 of the
 * shared card list, plus the event mask last registered, so that a repeated request with the same
 * mask can be skipped.
 */
package com.qihoo360.mobilesafe.telephony_coolpad7260;

import unnamed.PhoneStateCallback;
import unnamed.PhoneCard;

class CardListeners {
    PhoneStateListenerProxy firstCardListener;
    PhoneStateListenerProxy secondCardListener;
    int state;
    final DoubleTelephonyManager manager;
    public CardListeners(DoubleTelephonyManager manager, PhoneStateCallback callback, int state) {
        this.manager=manager;
        firstCardListener=new PhoneStateListenerProxy(callback, 0,(PhoneCard)DoubleTelephonyManager.phoneCards.get(0));
        secondCardListener=new PhoneStateListenerProxy(callback, 1,(PhoneCard)DoubleTelephonyManager.phoneCards.get(1));
        this.state=state;
    }

}
