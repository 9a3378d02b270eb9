package com.valvifen.qihoopay.page;

import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.customview.ToastMaker;
import com.valvifen.qihoopay.paymodel.SmsCodeRequest;

import android.widget.Toast;

import org.json.JSONObject;

/** The answer to the SMS code request: when refused, the countdown stops and the message shows. */
public class SmsCodeResponseListener implements HttpCallback {

    private final PassWordPage page;

    public SmsCodeResponseListener(PassWordPage page) {
        this.page = page;
    }

    public void onResult(int statusCode, JSONObject response) {
        if (SmsCodeRequest.record(response) == null) {
            page.messageConfirmDialog.stopCountdown();
            ToastMaker.makeText(page, SmsCodeRequest.message(page, response), Toast.LENGTH_SHORT).show();
        }
    }
}
