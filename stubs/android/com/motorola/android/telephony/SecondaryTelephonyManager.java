/*
 * Stand-in for Motorola's SecondaryTelephonyManager as the XT882 uses it: the telephony manager of the
 * phone's second radio, got as the system service "phone2". Only the phone's own framework has
 * it; here it is a TelephonyManager of its own, which a test registers as "phone2".
 */
package com.motorola.android.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SecondaryTelephonyManager extends TelephonyManager {

    public SecondaryTelephonyManager(Context context) {
        super(context);
    }
}
