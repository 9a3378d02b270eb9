package com.valvifen.qihoopay.page;

import com.valvifen.qihoopay.util.PayResultListener;

/** An order the server knows as paid (S) is not paid again: the merchant's app hears it is paid. */
public class PayResultCallback implements PayResultListener {
    private final MainActivity activity;

    public PayResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onPayResult(String payState) {
        if ("S".equals(payState)) {
            activity.exitWithResult(100);
        }
    }
}
