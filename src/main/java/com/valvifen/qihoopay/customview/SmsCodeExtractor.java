package com.valvifen.qihoopay.customview;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a verify code in an SMS text: the first run of exactly the given number of digits.
 */
public class SmsCodeExtractor {

	public static String extractCode(Context context, String body, int length) {
		if (body == null) {
			return null;
		}
		Matcher m = Pattern.compile("(?<!\\d)\\d{" + length + "}(?!\\d)").matcher(body);
		return m.find() ? m.group() : null;
	}
}
