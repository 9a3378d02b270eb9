/*
 * Supplies per-slot APN data: the carriers table URI, the preferred-APN URI, the APN settings
 * intent and the SIM operator's numeric code. Slot 0 maps to the standard telephony provider and
 * any other slot to a second provider, and where the platform may offer a per-slot method,
 * reflection is tried first. setPrefApn writes through the URI chosen by getPreferAPNUri.
 */
package com.qihoo360.mobilesafe.telephony_sp;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.util.Log;

import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;

import java.lang.reflect.Method;

import unnamed.DeviceModelMatcher;

public class TelephoneEnv extends TelephoneEnvInterface {

    private final Uri carriersUri = Telephony.Carriers.CONTENT_URI;
    private final Uri sim2CarriersUri = Uri.parse("content://telephony_sim2/carriers");
    private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
    private final Uri sim2PreferApnUri = Uri.parse("content://telephony_sim2/carriers/preferapn");

    public TelephoneEnv(final Context context) {
    }

    public TelephoneEnv() {
    }

    /**
     * Queries the carriers table chosen by getCarrierUri, so the slot decides both the table and
     * the fallback used.
     */
    @Override
    public Cursor getApnCursor(final Context context, final int cardId,
            final String subPath, final String[] apnProjection,
            final String selection, final String[] selectionArgs,
            final String sortOrder) {
        final ContentResolver resolver = context.getContentResolver();
        return resolver.query(getCarrierUri(cardId), apnProjection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Intent getApnSetIntent() {
        return null;
    }

    /**
     * Opens the settings APN screen, passing the slot under both the SUBSCRIPTION_ID and the
     * sub_id extras.
     */
    @Override
    public Intent getApnSetIntent(final int cardId) {
        Intent intent = null;
        intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.ApnSettings");
        intent.putExtra("SUBSCRIPTION_ID", cardId);
        intent.putExtra("sub_id", cardId);
        return intent;
    }

    /**
     * Tries Telephony.Carriers.getContentUri(int) by reflection; if that is absent or throws, slot
     * 0 falls back to the standard carriers URI and any other slot to the telephony_sim2 provider.
     */
    @Override
    public Uri getCarrierUri(final int cardId) {
        Uri carrierUri = null;
        try {
            final Class carriers = Class.forName("android.provider.Telephony$Carriers");
            final Method getContentUri = carriers.getDeclaredMethod("getContentUri", int.class);
            carrierUri = (Uri)getContentUri.invoke(null, cardId);

        } catch (final Exception e) {
            e.printStackTrace();
            carrierUri = cardId == 0 ? carriersUri : sim2CarriersUri;
        }
        return carrierUri;
    }

    /**
     * PhoneFactory.getProperty, called by reflection, gives the property key for the slot. If that
     * fails or returns null, slot 0 uses gsm.sim.operator.numeric and any other slot the same key
     * with a trailing 1. The property's value is returned, or an empty string when it is unset.
     */
    @Override
    public String getOperatorNumeric(final int cardId) {
        String numericProperty = null;
        try {
            final Class phoneFactory = Class
                    .forName("com.android.internal.telephony.PhoneFactory");
            final Method getProperty = phoneFactory.getDeclaredMethod("getProperty",
                    String.class, int.class);
            numericProperty = (String)getProperty.invoke(null,
                    "gsm.sim.operator.numeric", cardId);

        } catch (final Exception e) {
            e.printStackTrace();
        }

        if (numericProperty == null) {
            numericProperty = cardId == 0 ? "gsm.sim.operator.numeric"
                    : "gsm.sim.operator.numeric1";
        }
        return SystemProperties.get(numericProperty, "");
    }

    @Override
    public Uri getPreferAPNUri(final int cardId) {
        // Models matched by DeviceModelMatcher use per-slot carriers0 and carriers1 paths on the
        // standard provider; all others use the standard preferapn URI for slot 0 and the
        // telephony_sim2 one for any other slot.
        if (DeviceModelMatcher.matches("V360", "V5", "NETPAL A8G3")) {
            return cardId == 0 ? Uri.parse("content://telephony/carriers0/preferapn") : Uri
                    .parse("content://telephony/carriers1/preferapn");
        }
        return cardId == 0 ? preferApnUri : sim2PreferApnUri;
    }

    @Override
    public int getCardType(final int cardId) {
        // Slot 0 yields 2 and every other slot 3.
        int cardType = 3;
        if (cardId == 0) {
            cardType = 2;
        }
        return cardType;
    }

    @Override
    public void setPrefApn(final Context context, final int cardId, final int apnID) {
        final ContentResolver resolver = context.getContentResolver();
        final ContentValues values = new ContentValues();
        // Slot 0 and other slots write different columns. An update failure is logged and does
        // not propagate.
        if (cardId == 0) {
            values.put("apn_id", apnID);
        } else {
            values.put("apn_id_sim2", apnID);
        }

        try {
            // No selection is passed, so the update reaches every row that the preferred-APN URI
            // addresses.
            resolver.update(getPreferAPNUri(cardId), values, null, null);
        } catch (final Exception e) {
            Log.e("TelephoneEnvInterface", "", e);
        }
    }
}
