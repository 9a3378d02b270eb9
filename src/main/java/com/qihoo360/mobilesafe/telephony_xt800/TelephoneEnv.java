/*
 * Supplies per-slot APN locations and settings. getApnCursor queries the carrier URI chosen by
 * getCarrierUri, with an optional path suffix, and setPrefApn writes a preferred-APN row through
 * getPreferAPNUri. getOperatorNumeric reads the operator from DoubleTelephonyManager's static card
 * list, so that list must already be filled.
 */
package com.qihoo360.mobilesafe.telephony_xt800;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;

public class TelephoneEnv extends TelephoneEnvInterface {
    private final Uri apnUri = Telephony.Carriers.CONTENT_URI;

    /**
     * Holds the same URI as apnUri, so both slots query one carrier table; only the preferred-APN
     * URIs and columns differ per slot.
     */
    private final Uri apnUri2 = Telephony.Carriers.CONTENT_URI;

    private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    private final Uri preferApnUri2 = Uri.parse("content://telephony/carriers/preferapn2");

    public TelephoneEnv() {
    }

    public TelephoneEnv(Context context) {
    }

    @Override
    public Cursor getApnCursor(Context context, int simId, String uriSuffix,
                               String[] projection, String selection, String[] selectionArgs,
                               String sortOrder) {
        ContentResolver mResolver = context.getContentResolver();
        Uri uri = getCarrierUri(simId);
        // A non-empty suffix is appended as one encoded path segment; null or "" queries the base
        // carrier URI.
        if (!(TextUtils.isEmpty(uriSuffix))) {
            uri = Uri.withAppendedPath(uri, uriSuffix);
        }
        return mResolver.query(uri, projection, selection, selectionArgs,
                sortOrder);
    }

    @Override
    public Intent getApnSetIntent() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClassName("com.android.phone", "com.android.phone.DualSimSetting");
        return intent;
    }

    @Override
    public int getCardType(int simId) {
        // Ids 0 and 1 map to themselves; any other id is logged and reported as 0.
        int returnval = 0;
        switch (simId) {
            case 0:
                returnval = 0;
                break;
            case 1:
                returnval = 1;
                break;
            default:
                Log.e("TelephoneEnv", "getCardType : simId : " + simId + "Error !");
        }

        return returnval;
    }

    @Override
    public Uri getCarrierUri(int id) {
        Uri rst = null;
        // Only id 0 is singled out; every other id, including negative ones, gets apnUri2.
        switch (id) {
            case 0:
                rst = this.apnUri;
                break;
            default:
                rst = this.apnUri2;
                break;
        }
        return rst;
    }

    @Override
    public String getOperatorNumeric(int simId) {
        // A plain ArrayList index, so an id outside 0..size-1 throws, including when no
        // DoubleTelephonyManager has filled the list yet.
        return ((PhoneCardInterface) DoubleTelephonyManager.phoneCardsList
                .get(simId)).getCardOperator();
    }

    @Override
    public Uri getPreferAPNUri(int id) {
        if (id == 0) {
            return this.preferApnUri;
        }

        return this.preferApnUri2;
    }

    @Override
    public void setPrefApn(Context context, int id, int pos) {
        ContentResolver mResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Slot 0 writes "apn_id"; any other id writes "apn2_id". The same id also picks the
        // matching preferred-APN URI below.
        if (id == 0) {
            values.put("apn_id", Integer.valueOf(pos));
        } else {
            values.put("apn2_id", Integer.valueOf(pos));
        }

        Cursor c = null;
        try {
            c = mResolver.query(getPreferAPNUri(id), null, null, null,
                    null);
            // Inserts when no preferred row exists yet, otherwise updates. Any failure is logged
            // and not rethrown; the cursor is closed either way.
            if (c.getCount() == 0)
                mResolver.insert(getPreferAPNUri(id), values);
            else
                mResolver.update(getPreferAPNUri(id), values, null, null);

        } catch (Exception e) {
            Log.e("TelephoneEnv", "", e);
        } finally {
            if (c != null)
                c.close();
        }
    }
}
