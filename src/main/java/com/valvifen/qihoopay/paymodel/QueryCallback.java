package com.valvifen.qihoopay.paymodel;

import com.lib.net.HttpCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The answer to tranQry: the payment's status, W (processing), F (failed) or S (paid).
 */
public class QueryCallback implements HttpCallback {

    private final BankcardPay pay;

    public QueryCallback(BankcardPay pay) {
        this.pay = pay;
    }

    public void onResult(int statusCode, JSONObject response) {
        HashMap record = SmsCodeRequest.record(pay, response);
        if (record != null) {
            pay.handleStatus((String) record.get("status"));
        }
    }
}
