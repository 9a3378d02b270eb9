/*
 * Stand-in for the card payment SDK's entry point, a billing service that cannot be had here.
 * It opens the SDK's payment screen (PPPaymentActivity), which answers unpaid.
 */
package cn.paypalm.pppayment.global;

import android.app.Activity;
import android.content.Intent;

public class PPInterface {

	public static void startPPPayment(Activity activity, String orderId, String userId, String mobile,
			String merchant, String cardData, int requestCode) {
		Intent intent = new Intent(activity, PPPaymentActivity.class);
		intent.putExtra("oid", orderId);
		intent.putExtra("data", cardData);
		activity.startActivityForResult(intent, requestCode);
	}
}
