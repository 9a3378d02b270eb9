/*
 * Builds a signed POST whose only own parameter is the card's bank code and returns the task for
 * the caller to start. PayRequest adds the token, time stamp and signature, and the callback given
 * at construction receives the answer.
 */
package com.valvifen.qihoopay.paymodel;

import android.app.Activity;

import com.lib.net.HttpCallback;
import com.lib.net.HttpTask;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;

import java.util.HashMap;

/**
 * Asks the payment server for the Alipay app's order of a verified card.
 */
public class AlipayPayTask {
    private final HttpCallback callback;

    public AlipayPayTask(Activity activity, HttpCallback callback) {
        this.callback = callback;
    }

    public HttpTask execute(Activity activity, String token, String secKey, VerifyBankcardNoModel card) {
        HashMap params = new HashMap();
        params.put("bank_code", card.getBankCode());
        return PayRequest.build(activity, "https://api.payment.example/securePay/alipayPay", params, token, secKey, callback);
    }
}
