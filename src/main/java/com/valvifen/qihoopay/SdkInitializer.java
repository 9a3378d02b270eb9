package com.valvifen.qihoopay;

import android.content.Context;

import com.unionpay.upomp.bypay.util.UPOMP;

/**
 * Readies the payment channels' SDKs once per process, with the application context.
 */
public class SdkInitializer {
	private static final SdkInitializer instance = new SdkInitializer();
	private Context context;

	public static SdkInitializer getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (this.context == null) {
			this.context = context;
			UPOMP.init();
		}
	}
}
