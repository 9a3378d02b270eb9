package com.valvifen.qihoopay.paymodel;

import android.content.Context;
import android.text.TextUtils;

import com.lib.net.HttpCallback;
import com.lib.net.HttpMethod;
import com.lib.net.HttpRequest;
import com.lib.net.HttpTask;

import java.util.HashMap;

/**
 * Sets the Q-coin pay password: with the login password, or with the SMS code sent to the bound
 * phone.
 */
public class SetPwdRequest {

    /** The kinds of pay password the user may choose. */
    public static final String[] pwdTypes = { "6位数字密码", "字母数字组合密码" };

    private final Context context;

    private final HttpCallback callback;

    public SetPwdRequest(Context context, HttpCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public HttpTask build(String logPwd, String payPwd, String repeatPayPwd, String verifyCode, String token,
            String secKey) {
        HashMap params = new HashMap();
        if (!TextUtils.isEmpty(logPwd)) {
            params.put("logpwd", logPwd);
        }
        params.put("paypwd", payPwd);
        params.put("repaypwd", repeatPayPwd);
        params.put("verifycode", verifyCode);
        return new HttpRequest().build(context, HttpMethod.POST, "https://api.gateway.example/securePay/setPayPwd",
                SmsCodeRequest.sign(params, token, secKey), null, callback);
    }
}
