package com.valvifen.qihoopay.page;

import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.paymodel.SmsCodeRequest;
import com.valvifen.qihoopay.util.PayUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The answer to the Q-coin payment after the password was set: paid shows the result page;
 * otherwise the page ends telling the cashier that the set succeeded but the payment failed.
 */
public class QcoinPayListener implements HttpCallback {

    private final PassWordPage page;

    public QcoinPayListener(PassWordPage page) {
        this.page = page;
    }

    public void onResult(int statusCode, JSONObject response) {
        HashMap record = SmsCodeRequest.record(response);
        page.hideDialogLayer();
        if (record != null && PayUtils.verifySignature(record, page.orderModel.secKey) && "S".equals(record.get("status"))) {
            page.showResultPage("QCOIN", page.mUserMode, page.orderModel, false);
        } else {
            page.finishWithSetOkPayFail();
        }
    }
}
