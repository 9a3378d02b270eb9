package com.valvifen.qihoopay.helper;

import android.app.Activity;
import android.os.Handler;

/**
 * Alipay's quick pay for a bank card, run by the Alipay app on this phone: pay names the key the
 * app takes the card's order under, the cashier's bank card mode.
 */
public class LocalPayHelper {
	public LocalPayHelper(Activity activity) {
	}

	public String pay(Handler handler) {
		return "BANKCARD";
	}
}
