/*
 * Helpers shared by the payment code: dp and sp conversions, the app's own version from the
 * package manager, and request signing and encryption. sign and buildSecureParams both start from
 * joinSorted, so their output does not depend on map order and never includes an existing sign
 * entry. verifySignature recomputes the sign over a received record and compares it with the
 * record's own.
 */
package com.valvifen.qihoopay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.view.View;

import com.common.log.Logger;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PayUtils {

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 11dp at density 1.5 is 16.5, plus 0.5
		// gives 17 rather than a truncated 16.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2sp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int generateViewId() {
		return View.generateViewId();
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Logger.error("PayUtils", "Exception", e);
			// On failure an empty PackageInfo comes back, so the version code reads 0 and the
			// version name null instead of an exception.
			return new PackageInfo();
		}
	}

	public static int getVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return packageInfo(context).versionName;
	}

	/**
	 * The parameters but sign, sorted by name, as k1=v1&k2=v2.
	 */
	private static String joinSorted(Map params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap sorts by key, so {b=2, sign=x, a=1} joins as a=1&b=2 whatever the input order;
		// keys must be mutually comparable or TreeMap throws.
		for (Object e : new TreeMap(params).entrySet()) {
			Map.Entry entry = (Map.Entry) e;
			if ("sign".equals(entry.getKey())) {
				continue;
			}
			sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	private static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5, in lower-case hex, of the sorted parameters followed by the secret key.
	 */
	public static String sign(Map params, String secKey) {
		StringBuilder hex = new StringBuilder();
		for (byte b : md5(joinSorted(params) + secKey)) {
			// Masking to 0..255 keeps negative bytes as two hex digits (-1 becomes ff), giving 32
			// characters for the 16-byte digest.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	public static boolean verifySignature(Map record, String secKey) {
		Object sign = record.get("sign");
		// A record without a sign fails; the sign itself is left out of the recomputed text by
		// joinSorted.
		return sign != null && sign.equals(sign(record, secKey));
	}

	/**
	 * The sorted parameters, AES-encrypted with the MD5 of the secret key, in Base64.
	 */
	public static String buildSecureParams(Context context, Map params, String secKey) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// MD5 yields 16 bytes, so the cipher runs AES-128 whatever the length of the secret key.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(secKey), "AES"));
		return Base64.encodeToString(cipher.doFinal(joinSorted(params).getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
