/*
 * Acts as both the link's click listener and the request's callback. A click shows the loading
 * layer and posts a signed, otherwise empty parameter map with the order's token and key. The
 * answer hides the layer and shows a toast: the server's message when no record comes back, or
 * else the sent text naming the record's mail address.
 */
package com.valvifen.qihoopay.page;

import android.view.View;
import android.widget.Toast;

import com.lib.net.HttpCallback;
import com.lib.net.HttpMethod;
import com.lib.net.HttpRequest;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.customview.ToastMaker;
import com.valvifen.qihoopay.paymodel.SmsCodeRequest;

import java.util.HashMap;

import org.json.JSONObject;

/** The bottom link without a bound phone: asks the server to mail the verify code. */
public class SendMailListener implements View.OnClickListener, HttpCallback {

    private final PassWordPage page;

    public SendMailListener(PassWordPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        page.showDialogLayer();
        new HttpRequest().build(page, HttpMethod.POST, "https://api.gateway.example/securePay/sendPwdMail",
                SmsCodeRequest.sign(new HashMap(), page.orderModel.token, page.orderModel.secKey), null, this).start();
    }

    public void onResult(int statusCode, JSONObject response) {
        page.hideDialogLayer();
        HashMap record = SmsCodeRequest.record(response);
        String text = record == null ? SmsCodeRequest.message(page, response)
                : page.getString(R.string.qihoopay_mail_sended, record.get("mail"));
        ToastMaker.makeText(page, text, Toast.LENGTH_SHORT).show();
    }
}
