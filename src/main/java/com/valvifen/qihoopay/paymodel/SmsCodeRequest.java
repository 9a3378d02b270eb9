package com.valvifen.qihoopay.paymodel;

import android.content.Context;

import com.lib.net.HttpCallback;
import com.lib.net.HttpMethod;
import com.lib.net.HttpRequest;
import com.lib.net.HttpTask;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.util.PayUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Asks the payment server to send an SMS verify code to a phone, for what the PayType names.
 * Also reads the payment server's answers: {result_code, result_msg, record}.
 */
public class SmsCodeRequest {

    private final Context context;

    private final HttpCallback callback;

    public SmsCodeRequest(Context context, HttpCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public HttpTask build(String mobile, PayType payType, String token, String secKey) {
        HashMap params = new HashMap();
        params.put("mobile", mobile);
        params.put("pay_type", payType.name());
        return new HttpRequest().build(context, HttpMethod.POST, "https://api.gateway.example/securePay/sendSmsCode",
                sign(params, token, secKey), null, callback);
    }

    /**
     * Adds the order's token, a time stamp and the sign to the parameters.
     */
    public static HashMap sign(HashMap params, String token, String secKey) {
        params.put("token", token);
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        params.put("sign", PayUtils.sign(params, secKey));
        return params;
    }

    /**
     * The record of an answer with result code 0000, as a map of its strings; else null.
     */
    public static HashMap record(JSONObject response) {
        JSONObject record = response == null ? null : response.optJSONObject("record");
        if (record == null || !"0000".equals(response.optString("result_code"))) {
            return null;
        }
        HashMap map = new HashMap();
        for (Iterator it = record.keys(); it.hasNext();) {
            String key = (String) it.next();
            map.put(key, record.optString(key));
        }
        return map;
    }

    /**
     * The signed record of an answer with result code 0000; else null, after the payment shows
     * the server's message or the failed check.
     */
    static HashMap record(BankcardPay pay, JSONObject response) {
        HashMap record = record(response);
        if (record == null) {
            pay.showError(message(pay.activity, response));
        } else if (!pay.checkSign(record)) {
            pay.showError(pay.activity.getString(R.string.secury_Exception));
            return null;
        }
        return record;
    }

    /**
     * The server's message of an answer, or the request failed message when there was none.
     */
    public static String message(Context context, JSONObject response) {
        String message = response == null ? "" : response.optString("result_msg");
        return message.length() > 0 ? message : context.getString(R.string.qihoopay_queste_failed);
    }
}
