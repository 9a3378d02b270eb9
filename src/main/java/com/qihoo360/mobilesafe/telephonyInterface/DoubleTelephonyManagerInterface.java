package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;

import unnamed.PhoneStateCallback;

/**
 * What every phone family's DoubleTelephonyManager answers. Cards are numbered 0 and 1; SysIdType
 * names the table (call log, SMS or MMS) whose rows carry the card.
 */
public abstract class DoubleTelephonyManagerInterface {

    public enum SysIdType {
        CALL, SMS, MMS
    }

    public abstract String[] addSimIdColumnToProjection(SysIdType type, String[] projection);

    public abstract int beginMMSConnectivity(Context context, int simId);

    public abstract void endMMSConnectivity(Context context, int simId);

    public abstract int getConnectActionCardId(Intent intent);

    public abstract int getCurrentMobileState(Context context);

    public abstract int getCurrentNetCard(Context context);

    public abstract ITelephony getDefaultTelephonyService();

    public abstract ArrayList getPhoneCardsList();

    public abstract int getSimId(SysIdType type, Cursor cursor);

    public abstract int getSimId(SysIdType type, Cursor cursor, int columnIndex);

    public abstract int getSimIdFromIntent(SysIdType type, Intent intent);

    public abstract Object getSmsFragmentText(String text);

    public abstract void listen(PhoneStateCallback callback, int events);

    public abstract boolean setMobileDataState(Context context, boolean enabled, boolean showSettings);

    public abstract void setSimId(SysIdType type, ContentValues values, int simId);

    public boolean doIpcallWithSdk14() {
        return false;
    }

    /**
     * The card carrying data, or -1 when no card has data connected. Only the XT800 family tells;
     * the others answer -1.
     */
    public int getCurrentNetCardWithUnknowMotoxt800State(Context context) {
        return -1;
    }

    /**
     * Moves card values set by setSimId to where the family keeps them once the row exists at uri.
     * Most families keep them in the row itself and do nothing here.
     */
    public void setExpandValues(SysIdType type, Uri uri, ContentValues expandValues,
            String expandField) {
    }

    /**
     * The card of a sim id read from a row or an intent: anything above 1 is the second card (1);
     * 0 and 1 stay, and a negative (unknown) value stays negative.
     */
    public int toSimId(int simId) {
        return simId > 1 ? 1 : simId;
    }
}
