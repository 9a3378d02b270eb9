package com.valvifen.qihoopay.paymodel;

import android.app.Activity;

import com.lib.net.HttpCallback;
import com.lib.net.HttpTask;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;
import com.valvifen.qihoopay.page.MainActivity;

import java.util.HashMap;

/**
 * Asks the payment server about the card number typed on the bank card tab: its bank, channel
 * type and the form its payment takes.
 */
public class BankcardVerifyTask {
    private final MainActivity activity;
    private final HttpCallback callback;

    public BankcardVerifyTask(MainActivity activity, HttpCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public HttpTask execute(Activity context, String token, String secKey, VerifyBankcardNoModel model) {
        HashMap params = new HashMap();
        params.put("cardno", activity.bankCardTab.cardNo);
        return PayRequest.build(context, "https://api.payment.example/securePay/verifyBankcardNo", params, token, secKey,
                callback);
    }
}
