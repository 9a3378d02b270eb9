/*
 * Turns the message object into text and hands it to MainActivity, as a success or as a dialog
 * saying the payment was cancelled or failed.
 */
package com.valvifen.qihoopay.page;

import android.os.Handler;
import android.os.Message;

import com.valvifen.qihoopay.R;

/** The Alipay app's result: resultStatus 9000 paid, 6001 cancelled, anything else failed. */
public class AlipayResultCallback extends Handler {
    private final MainActivity activity;

    public AlipayResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // String.valueOf turns a null obj into "null", which matches neither status and so counts
        // as failed.
        String result = String.valueOf(msg.obj);
        if (result.contains("resultStatus={9000}")) {
            activity.onPaySuccess(result);
        } else {
            // Cancel and failure both use the cancel dialog; only the message differs.
            activity.showCancelDialog(activity.getString(result.contains("resultStatus={6001}") ? R.string.str_pay_cancel
                    : R.string.str_pay_failed));
        }
    }
}
