package com.valvifen.qihoopay.paymodel;

import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.R;

import org.json.JSONObject;

/**
 * The answer to the SMS code request: the countdown runs once the code is sent; otherwise the
 * server's message shows and the code may be asked again.
 */
public class PayTaskCallback implements HttpCallback {

    private final BankcardPay pay;

    public PayTaskCallback(BankcardPay pay) {
        this.pay = pay;
    }

    public void onResult(int statusCode, JSONObject response) {
        if (SmsCodeRequest.record(response) == null) {
            pay.smsDialog.stopCountdown();
            pay.showMessage(SmsCodeRequest.message(pay.activity, response));
        } else {
            pay.smsDialog.startCountdown();
            pay.showToast(R.string.qihoopay_vcode_sended);
        }
    }
}
