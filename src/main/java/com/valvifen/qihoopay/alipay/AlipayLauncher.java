package com.valvifen.qihoopay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.AlipayApp;
import com.common.log.Logger;

/**
 * Hands the order to the Alipay app off the main thread; its result string comes back to the
 * handler as a message with the given what.
 */
public class AlipayLauncher {

	public boolean pay(final String orderInfo, final Handler handler, final int what,
			final Activity activity, final String alipayKey) {
		new Thread() {
			public void run() {
				String result = AlipayApp.pay(activity, orderInfo, alipayKey);
				Logger.debug("AlipayLauncher", "result = " + result);
				handler.sendMessage(Message.obtain(handler, what, result));
			}
		}.start();
		return true;
	}
}
