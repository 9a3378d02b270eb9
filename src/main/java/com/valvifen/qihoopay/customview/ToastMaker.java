/*
 * Static pass-throughs to Toast.makeText for a text or a string resource; the caller must still
 * call show on the returned toast.
 */
package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.widget.Toast;

public class ToastMaker {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}
}
