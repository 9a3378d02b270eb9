/*
 * Checks the set-password answer. A missing record, or one that fails the signature check, hides
 * the loading layer and shows the cancel dialog with the server's message or the security text. A
 * verified record leaves the loading layer up and posts the Q-coin payment with the new password,
 * answered by the page's qcoinPayListener.
 */
package com.valvifen.qihoopay.page;

import com.lib.net.HttpCallback;
import com.lib.net.HttpMethod;
import com.lib.net.HttpRequest;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.paymodel.SmsCodeRequest;
import com.valvifen.qihoopay.util.PayUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The answer to setting the pay password: once set, the Q-coin payment follows with it; else the
 * server's message shows.
 */
public class SetPwdResponseListener implements HttpCallback {

    private final PassWordPage page;

    public SetPwdResponseListener(PassWordPage page) {
        this.page = page;
    }

    public void onResult(int statusCode, JSONObject response) {
        HashMap record = SmsCodeRequest.record(response);
        if (record == null || !PayUtils.verifySignature(record, page.orderModel.secKey)) {
            page.hideDialogLayer();
            page.showCancelDialog(record == null ? SmsCodeRequest.message(page, response) : page.getString(R.string.secury_Exception));
            return;
        }
        HashMap params = new HashMap();
        // The field is read when this answer arrives, not when the set request went out.
        params.put("paypwd", CodeKeyListener.text(page.newPwdEditText));
        new HttpRequest().build(page, HttpMethod.POST, "https://api.gateway.example/securePay/qcoinPay",
                SmsCodeRequest.sign(params, page.orderModel.token, page.orderModel.secKey), null, page.qcoinPayListener).start();
    }
}
