/*
 * Like the other pay tasks, builds a signed POST through PayRequest and returns it for the caller
 * to start. Besides the verified card's bank code, it sends the card number passed in separately,
 * and the callback given at construction receives the answer.
 */
package com.valvifen.qihoopay.paymodel;

import android.app.Activity;

import com.lib.net.HttpCallback;
import com.lib.net.HttpTask;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;

import java.util.HashMap;

/**
 * Asks the payment server for the bank plugin's order xml of a verified card number.
 */
public class PluginPayTask {
    private final Activity activity;
    private final HttpCallback callback;

    public PluginPayTask(Activity activity, HttpCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public HttpTask execute(String token, String secKey, VerifyBankcardNoModel card, String cardNo) {
        HashMap params = new HashMap();
        params.put("bank_code", card.getBankCode());
        params.put("cardno", cardNo);
        return PayRequest.build(activity, "https://api.payment.example/securePay/pluginPay", params, token, secKey, callback);
    }
}
