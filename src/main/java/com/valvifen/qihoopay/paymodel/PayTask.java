/*
 * Builds a signed POST carrying the card's bank code and channel type and returns the task for the
 * caller to start. PayRequest adds the token, time stamp, encrypted parameters and signature, and
 * the callback given at construction receives the answer.
 */
package com.valvifen.qihoopay.paymodel;

import android.app.Activity;

import com.lib.net.HttpCallback;
import com.lib.net.HttpTask;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;

import java.util.HashMap;

/**
 * Asks the payment server for the card payment SDK's order of a verified card.
 */
public class PayTask {
    private final Activity activity;
    private final HttpCallback callback;

    public PayTask(Activity activity, HttpCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public HttpTask execute(String token, String secKey, VerifyBankcardNoModel card) {
        HashMap params = new HashMap();
        params.put("bank_code", card.getBankCode());
        params.put("channel_type", card.getChannelType());
        return PayRequest.build(activity, "https://api.payment.example/securePay/cardPay", params, token, secKey, callback);
    }
}
