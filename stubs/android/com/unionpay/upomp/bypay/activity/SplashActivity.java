/*
 * Stand-in for the bank payment plugin's screen, a billing service that cannot be had here. It
 * takes the order xml and answers unpaid: a result xml whose respCode is not 0000.
 */
package com.unionpay.upomp.bypay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp><respCode>9999</respCode>"
				+ "<respDesc>cancelled</respDesc></upomp>");
		setResult(RESULT_OK, result);
		finish();
	}
}
