package com.valvifen.qihoopay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the rootact broadcast: a pay_state ends the page, anything else goes to onBroadcast.
 */
public class ResultReceiver extends BroadcastReceiver {

	private final RootActivity activity;

	public ResultReceiver(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("pay_state")) {
			activity.finish();
		} else {
			activity.onBroadcast(context, intent);
		}
	}
}
