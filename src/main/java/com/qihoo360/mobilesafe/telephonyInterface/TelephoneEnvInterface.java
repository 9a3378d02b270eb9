package com.qihoo360.mobilesafe.telephonyInterface;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

/**
 * A phone family's APN and operator settings, per card (0 or 1).
 */
public abstract class TelephoneEnvInterface {

    public abstract Cursor getApnCursor(Context context, int cardId, String subPath,
            String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public abstract int getCardType(int cardId);

    public abstract Intent getApnSetIntent();

    /**
     * The APN screen for one card; families with a single screen for both cards open that one.
     */
    public Intent getApnSetIntent(int cardId) {
        return getApnSetIntent();
    }

    public abstract Uri getCarrierUri(int cardId);

    public abstract String getOperatorNumeric(int cardId);

    public abstract Uri getPreferAPNUri(int cardId);

    public abstract void setPrefApn(Context context, int cardId, int apnId);

    /**
     * The settings screen where the user turns mobile data on. NEW_TASK, since the caller may not
     * be an activity.
     */
    public Intent getDataConnectionIntent() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public boolean isReceiveMMS() {
        return false;
    }

    public boolean isSupportApnSet() {
        return true;
    }
}
