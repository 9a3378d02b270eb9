package com.valvifen.qihoopay.paymodel;

import android.app.Activity;

import com.common.log.Logger;
import com.lib.net.HttpCallback;
import com.lib.net.HttpMethod;
import com.lib.net.HttpRequest;
import com.lib.net.HttpTask;
import com.valvifen.qihoopay.util.PayUtils;

import java.util.Map;

/**
 * A request of the cashier's to the payment server: the order's token, a time stamp, the
 * parameters encrypted and all of it signed with the order's secret key.
 */
public class PayRequest {

    public static HttpTask build(Activity activity, String url, Map params, String token, String secKey,
            HttpCallback callback) {
        params.put("token", token);
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        try {
            params.put("secure_url_paras", PayUtils.buildSecureParams(activity, params, secKey));
        } catch (Exception e) {
            Logger.error("PayRequest", "Exception", e);
        }
        params.put("sign", PayUtils.sign(params, secKey));
        return new HttpRequest().build(activity, HttpMethod.POST, url, params, null, callback);
    }
}
