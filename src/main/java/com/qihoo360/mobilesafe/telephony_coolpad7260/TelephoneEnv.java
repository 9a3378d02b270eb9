/*
 * Supplies per-card APN settings: which carriers and preferred-APN URIs to use, how to filter APN
 * rows by the card's operator, which system property holds each card's operator code, and how to
 * store the preferred APN. Card 0 is paired with the first set of URIs and the apn_id column, and
 * any other card index with the second set and apn_id_2.
 */
package com.qihoo360.mobilesafe.telephony_coolpad7260;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.util.Log;

import com.qihoo360.mobilesafe.telephonyInterface.OperatorInterface;
import com.qihoo360.mobilesafe.telephonyInterface.PhoneCardInterface;
import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;

import unnamed.DeviceModelMatcher;

public class TelephoneEnv extends TelephoneEnvInterface {
    private final Uri carriersUri = Uri.parse("content://telephony/carriers");
    private final Uri carriersUri2 = Uri.parse("content://telephony/carriers");
    private final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
    private final Uri preferApnUri2 = Uri.parse("content://telephony/carriers/preferapn_2");

    public TelephoneEnv(Context context) {
    }

    @Override
    public Cursor getApnCursor(Context context, int cardId, String projectionText,
            String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = carriersUri;
        // The operator code comes from the card list of the default operator implementation, so
        // cardId must be a valid index into that list.
        String numeric = ((PhoneCardInterface)OperatorInterface.getDefault(context)
                .getPhoneCardsList().get(cardId)).getCardOperator();
        // No selection becomes numeric=<code>. A selection that already mentions numeric is left
        // as it is. Otherwise the quoted code is appended with "and". The query uses carriersUri
        // whatever the cardId.
        if (selection == null) {
            selection = "numeric=" + numeric;
        } else if (!selection.contains("numeric")) {
            selection += " and numeric='" + numeric + "'";
        }
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Intent getApnSetIntent() {
        Intent intent = new Intent("android.intent.action.MAIN");
        // Opens the phone app's network choice screen by its explicit class name.
        intent.setClassName("com.android.phone", "com.android.phone.NetworkChoosePreferenceActivity");
        return intent;
    }

    @Override
    public int getCardType(int cardId) {
        // When the model matches "5832", card 0 gives 0 and any other card 1; otherwise card 1
        // gives 3 and any other card 2.
        if (DeviceModelMatcher.matches("5832")) {
            return cardId == 0 ? 0 : 1;
        } else {
            return cardId == 1 ? 3 : 2;
        }
    }

    @Override
    public Uri getCarrierUri(int cardId) {
        if (cardId == 0)
            return carriersUri;
        else
            return carriersUri2;
    }

    @Override
    public String getOperatorNumeric(int cardId) {
        // Card 0 reads the cdma.ruim property and any other card reads the gsm.sim one.
        if (cardId == 0)
            return SystemProperties.get("cdma.ruim.operator.numeric");
        else
            return SystemProperties.get("gsm.sim.operator.numeric");
    }

    @Override
    public Uri getPreferAPNUri(int cardId) {
        if (cardId == 0)
            return preferApnUri;
        else
            return preferApnUri2;
    }

    @Override
    public boolean isSupportApnSet() {
        // Reports APN setting as unsupported.
        return false;
    }

    @Override
    public void setPrefApn(Context context, int cardId, int pos) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        String posStr = String.valueOf(pos);
        // The column follows the card the same way the URI does. For example, pos 3 on card 1
        // writes "3" into apn_id_2 through preferapn_2. Update errors are only logged.
        if (cardId == 0) {
            values.put("apn_id", posStr);
        } else
            values.put("apn_id_2", posStr);
        Uri prefApnUri = getPreferAPNUri(cardId);
        try {
            resolver.update(prefApnUri, values, null, null);
        } catch (Exception e) {
            Log.e("TelephoneEnvInterface", "", e);
        }
    }
}
