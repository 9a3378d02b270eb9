/*
 * Gives slot-specific locations for APN data on the two-card phone. The preferred-APN URIs differ
 * by slot, while both carrier URIs point at the same carriers table. Queries and preferred-APN
 * updates go through the content resolver, and the operator is read from the card list that
 * DoubleTelephonyManager fills.
 */
package com.qihoo360.mobilesafe.telephony_xt882;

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

    private final Uri slot0PreferApnUri;
    private final Uri slot1PreferApnUri;
    private final Uri slot0CarrierUri;
    private final Uri slot1CarrierUri;

    public TelephoneEnv() {
        slot0PreferApnUri = Uri.parse("content://telephony/carriers/preferapn");
        slot1PreferApnUri = Uri.parse("content://telephony/carriers/preferapn2");
        // Both slots share one carriers table, so the slot matters only for the preferred-APN URI
        // and column.
        slot0CarrierUri = Telephony.Carriers.CONTENT_URI;
        slot1CarrierUri = Telephony.Carriers.CONTENT_URI;
    }

    @Override
    public Cursor getApnCursor(Context ctx, int slot, String uriPath, String projection[], String selection, String selectionArgs[], String orderBy) {
        ContentResolver cr = ctx.getContentResolver();
        Uri contentUri = getCarrierUri(slot);
        // A non-empty uriPath is appended as a further path segment; a null or empty one queries
        // the table itself.
        if(!TextUtils.isEmpty(uriPath))
            contentUri = Uri.withAppendedPath(contentUri, uriPath);
        return cr.query(contentUri, projection, selection, selectionArgs, orderBy);
    }

    @Override
    public Intent getApnSetIntent() {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setClassName("com.android.phone", "com.android.phone.DualSimSetting");
        return intent;
    }

    @Override
    public int getCardType(int slot) {
        // Only slot 1 gives 1; slot 0 and any other value give 0.
        if(slot != 0 && 1 == slot)
            return 1;
        else
            return 0;
    }

    @Override
    public Uri getCarrierUri(int slot) {
        if(slot == 0) {
            return slot0CarrierUri;
        } else {
            return slot1CarrierUri;
        }
    }

    @Override
    public String getOperatorNumeric(int slot) {
        // Indexes the static card list directly, so a DoubleTelephonyManager must already be
        // constructed and the slot must be 0 or 1.
        return ((PhoneCardInterface)DoubleTelephonyManager.phoneCardsList.get(slot)).getCardOperator();
    }

    @Override
    public Uri getPreferAPNUri(int slot) {
        // Any non-zero slot selects the second preferred-APN URI.
        if(slot == 0) {
            return slot0PreferApnUri;
        } else {
            return slot1PreferApnUri;
        }
    }

    @Override
    public void setPrefApn(Context ctx, int slot, int id) {
        ContentResolver cr = ctx.getContentResolver();
        ContentValues values = new ContentValues();
        // Slot 0 writes apn_id and any other slot writes apn2_id, which matches the URI
        // getPreferAPNUri picks.
        if(slot == 0) {
            values.put("apn_id", Integer.valueOf(id));
        } else {
            values.put("apn2_id", Integer.valueOf(id));
        }
        try {
            // A failed update is only logged, and the caller gets no signal of it.
            cr.update(getPreferAPNUri(slot), values, null, null);
        } catch (Exception e) {
            Log.e("TelephoneEnvInterface", "", e);
        }
    }
}
