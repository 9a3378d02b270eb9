package com.valvifen.qihoopay.page;

import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.PayType;

import org.json.JSONObject;

/** The Alipay app's order: on to the app, under the key the payment is for. */
public class LocalPayTaskCallback implements HttpCallback {
    private final MainActivity activity;
    private final String payType;

    public LocalPayTaskCallback(MainActivity activity, String payType) {
        this.activity = activity;
        this.payType = payType;
    }

    public void onResult(int statusCode, JSONObject response) {
        activity.hideDialogLayer();
        activity.setPendingPayType(payType);
        activity.handleQueryResult(statusCode, response, PayType.ALIPAY, payType);
    }
}
