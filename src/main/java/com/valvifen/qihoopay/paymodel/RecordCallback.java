package com.valvifen.qihoopay.paymodel;

import android.text.TextUtils;

import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.util.PayUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Takes an answer of the payment server: its record, when the answer is 0000 and the record is
 * signed with the order's secret key, goes to onRecord; else the cancel dialog shows the server's
 * message or the app's own text.
 */
public abstract class RecordCallback implements HttpCallback {
    protected final RootActivity activity;

    public RecordCallback(RootActivity activity) {
        this.activity = activity;
    }

    public void onResult(int statusCode, JSONObject response) {
        activity.hideDialogLayer();
        Map record = SmsCodeRequest.record(response);
        String msg = response == null ? null : response.optString("result_msg");
        if (record == null) {
            activity.showCancelDialog(TextUtils.isEmpty(msg) ? activity.getString(R.string.qihoopay_queste_failed) : msg);
        } else if (!PayUtils.verifySignature(record, activity.orderModel.secKey)) {
            activity.showCancelDialog(activity.getString(R.string.secury_Exception));
        } else {
            onRecord(record);
        }
    }

    protected abstract void onRecord(Map record);
}
