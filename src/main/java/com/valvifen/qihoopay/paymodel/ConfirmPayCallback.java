package com.valvifen.qihoopay.paymodel;

import com.lib.net.HttpCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The answer to confirmPayOrder: once accepted, the payment's status is polled.
 */
public class ConfirmPayCallback implements HttpCallback {

    private final BankcardPay pay;

    public ConfirmPayCallback(BankcardPay pay) {
        this.pay = pay;
    }

    public void onResult(int statusCode, JSONObject response) {
        HashMap record = SmsCodeRequest.record(pay, response);
        if (record != null) {
            pay.scheduleQuery();
        }
    }
}
