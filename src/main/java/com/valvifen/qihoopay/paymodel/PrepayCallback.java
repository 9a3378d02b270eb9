package com.valvifen.qihoopay.paymodel;

import com.lib.net.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to prepayOrder: the trade code and whether an SMS code or the card password is
 * needed before the payment is confirmed.
 */
public class PrepayCallback implements HttpCallback {

    private final BankcardPay pay;

    public PrepayCallback(BankcardPay pay) {
        this.pay = pay;
    }

    public void onResult(int statusCode, JSONObject response) {
        HashMap record = SmsCodeRequest.record(pay, response);
        if (record != null) {
            pay.activity.hideDialogLayer();
            try {
                pay.parseQueryResponse(response.getJSONObject("record").toString(),
                        (String) record.get("inner_trade_code"));
            } catch (JSONException e) {
                pay.showDefaultError();
            }
        }
    }
}
