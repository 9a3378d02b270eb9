/*
 * Supplies APN, carrier and operator settings per SIM. Slot 0 uses the standard carriers provider
 * and operator property, and any other simId uses the gemini variants. getApnSetIntent opens the
 * phone app's multi-SIM screen on APN settings, aimed at the card chosen by
 * DoubleTelephonyManager.getCurrentNetCard.
 */
package com.qihoo360.mobilesafe.telephony_mtk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.mobilesafe.telephonyInterface.TelephoneEnvInterface;

public class TelephoneEnv extends TelephoneEnvInterface {
	private final Context appContext;
	private final Uri carriersUri = Telephony.Carriers.CONTENT_URI;
	private final Uri carriersGeminiUri = Uri
			.parse("content://telephony/carriers_gemini");
	private final Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");
	private final Uri preferApnGeminiUri = Uri
			.parse("content://telephony/carriers_gemini/preferapn");

	public TelephoneEnv(Context ctx) {
		appContext = ctx.getApplicationContext();
	}

	@Override
	public Cursor getApnCursor(Context ctx, int simId, String subPath,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		ContentResolver cr = ctx.getContentResolver();
		Uri uri = getCarrierUri(simId);
		if (!TextUtils.isEmpty(subPath)) {
			uri = Uri.withAppendedPath(uri, subPath);
		}
		return cr.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	public int getCardType(int simId) {
		return simId == 0 ? 2 : 3;
	}

	@Override
	public Intent getApnSetIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.android.phone",
				"com.android.phone.MultipleSimActivity");
		intent.putExtra("simId",
				new DoubleTelephonyManager(appContext)
						.getCurrentNetCard(appContext));
		intent.putExtra("INIT_TITLE_NAME", "接入点名称");
		intent.putExtra("ITEM_TYPE", "PreferenceScreen");
		intent.putExtra("TARGET_CLASS", "com.android.settings.ApnSettings");
		return intent;
	}

	@Override
	public Uri getCarrierUri(int simId) {
		return simId == 0 ? carriersUri : carriersGeminiUri;
	}

	@Override
	public String getOperatorNumeric(int simId) {
		// Returns an empty string when the property is unset.
		return simId == 0 ? SystemProperties.get("gsm.sim.operator.numeric", "")
				: SystemProperties.get("gsm.sim.operator.numeric.2", "");
	}

	@Override
	public Uri getPreferAPNUri(int simId) {
		return simId == 0 ? preferApnUri : preferApnGeminiUri;
	}

	@Override
	public boolean isReceiveMMS() {
		return true;
	}

	@Override
	public void setPrefApn(Context ctx, int simId, int preferApnId) {
		ContentResolver cr = ctx.getContentResolver();
		ContentValues value = new ContentValues();
		// Writes the chosen APN row id to the preferred-APN URI. Failures are logged and
		// swallowed, so callers get no signal that the update failed.
		value.put("apn_id", preferApnId);
		try {
			cr.update(getPreferAPNUri(simId), value, null, null);
		} catch (Exception ex) {
			Log.e("TelephoneEnvInterface", "", ex);
		}
	}
}
