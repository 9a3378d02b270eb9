package com.valvifen.qihoopay.paymodel;

import android.app.Activity;

import com.lib.net.HttpCallback;
import com.lib.net.HttpMethod;
import com.lib.net.HttpRequest;
import com.lib.net.HttpTask;
import com.valvifen.qihoopay.json.model.BankCard;
import com.valvifen.qihoopay.util.PayUtils;

import java.util.LinkedHashMap;

/** Asks the payment server to unbind a card from the order's user; the request is signed with the order's key. */
public class UnbindCardRequest {

    public static HttpTask build(Activity activity, BankCard bankCard, String token, String secKey, HttpCallback callback) {
        LinkedHashMap params = new LinkedHashMap();
        params.put("token", token);
        params.put("bindid", bankCard.bindId);
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        params.put("sign", PayUtils.sign(params, secKey));
        return new HttpRequest().build(activity, HttpMethod.POST, "https://api.payment.example/securePay/unbindCard", params, null, callback);
    }
}
