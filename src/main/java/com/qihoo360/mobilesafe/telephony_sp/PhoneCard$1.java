package com.qihoo360.mobilesafe.telephony_sp;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

import unnamed.PhoneCard;

/**
 * Pushes each service state change into its PhoneCard, as the integer state only.
 */
public class PhoneCard$1 extends PhoneStateListener {
    final PhoneCard phoneCard;

    public PhoneCard$1(final PhoneCard phoneCard) {
        this.phoneCard = phoneCard;
    }

    @Override
    public void onServiceStateChanged(final ServiceState serviceState) {
        PhoneCard.setServiceState(this.phoneCard, serviceState.getState());
    }
}
