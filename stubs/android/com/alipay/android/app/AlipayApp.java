/*
 * Stand-in for the Alipay app, a billing service that cannot be had here. It takes the order and
 * answers unpaid: the user left without paying (resultStatus 6001).
 */
package com.alipay.android.app;

import android.app.Activity;

public class AlipayApp {

	public static String pay(Activity activity, String orderInfo, String key) {
		return "resultStatus={6001};memo={cancelled};result={}";
	}
}
