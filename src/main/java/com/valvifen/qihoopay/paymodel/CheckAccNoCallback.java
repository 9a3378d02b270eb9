package com.valvifen.qihoopay.paymodel;

import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The answer to checkAccNo: the card's bank and type go to the pay listener.
 */
public class CheckAccNoCallback implements HttpCallback {

    private final BankcardPay pay;

    public CheckAccNoCallback(BankcardPay pay) {
        this.pay = pay;
    }

    public void onResult(int statusCode, JSONObject response) {
        HashMap record = SmsCodeRequest.record(pay, response);
        if (record != null) {
            pay.activity.hideDialogLayer();
            pay.payListener.onPayCancel(new VerifyBankcardNoModel(response.optJSONObject("record")));
        }
    }
}
