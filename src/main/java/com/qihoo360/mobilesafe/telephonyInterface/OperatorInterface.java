package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.Context;

import unnamed.DeviceModelMatcher;

/**
 * Picks the dual-card family of the phone it runs on from its model, and keeps that family's
 * DoubleTelephonyManager and TelephoneEnv. A phone of no listed family gets none (null).
 */
public class OperatorInterface {

    public static TelephoneEnvInterface telephoneEnvConfig;

    private static DoubleTelephonyManagerInterface doubleTelephonyManager;
    private static boolean initialized;

    public static void init(Context context) {
        DoubleTelephonyManagerInterface manager = null;
        TelephoneEnvInterface env = null;
        if (DeviceModelMatcher.matches("XT800")) {
            manager = new com.qihoo360.mobilesafe.telephony_xt800.DoubleTelephonyManager(context);
            env = new com.qihoo360.mobilesafe.telephony_xt800.TelephoneEnv(context);
        } else if (DeviceModelMatcher.matches("XT882")) {
            manager = new com.qihoo360.mobilesafe.telephony_xt882.DoubleTelephonyManager(context);
            env = new com.qihoo360.mobilesafe.telephony_xt882.TelephoneEnv();
        } else if (DeviceModelMatcher.matchesModel("SCH-I829", "SCH-I879")) {
            // The Samsung family has no TelephoneEnv of its own.
            manager = new com.qihoo360.mobilesafe.telephony_samsung.DoubleTelephonyManager(context);
        } else if (DeviceModelMatcher.matches("7260", "5832")) {
            manager = new com.qihoo360.mobilesafe.telephony_coolpad7260.DoubleTelephonyManager(context);
            env = new com.qihoo360.mobilesafe.telephony_coolpad7260.TelephoneEnv(context);
        } else if (DeviceModelMatcher.matchesModel("V360", "V5", "NETPAL A8G3")) {
            manager = new com.qihoo360.mobilesafe.telephony_sp.DoubleTelephonyManager(context);
            env = new com.qihoo360.mobilesafe.telephony_sp.TelephoneEnv(context);
        } else if (DeviceModelMatcher.matches("MTK")) {
            manager = new com.qihoo360.mobilesafe.telephony_mtk.DoubleTelephonyManager(context);
            env = new com.qihoo360.mobilesafe.telephony_mtk.TelephoneEnv(context);
        }
        doubleTelephonyManager = manager;
        telephoneEnvConfig = env;
        initialized = true;
    }

    /**
     * The phone's manager, picking the family on first use; null on a phone of no listed family.
     */
    public static DoubleTelephonyManagerInterface getDefault(Context context) {
        if (!initialized) {
            init(context);
        }
        return doubleTelephonyManager;
    }

    public static PhoneCardInterface getPhoneCardsList_card(Context context, int cardId) {
        return (PhoneCardInterface) getDefault(context).getPhoneCardsList().get(cardId);
    }

    public static void reset() {
        doubleTelephonyManager = null;
        telephoneEnvConfig = null;
        initialized = false;
    }
}
