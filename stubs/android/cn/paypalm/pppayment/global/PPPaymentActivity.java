/*
 * Stand-in for the card payment SDK's payment screen, a billing service that cannot be had here.
 * It answers unpaid: the user cancelled.
 */
package cn.paypalm.pppayment.global;

import android.app.Activity;
import android.os.Bundle;

public class PPPaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
