package com.valvifen.qihoopay.page;

import android.view.View;

/** The exit dialog's confirm button: the merchant's app hears pay_state 300, cancelled, and the cashier ends. */
public class ExitConfirmClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public ExitConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.hideOverlayLayer();
        activity.exitWithResult(300);
    }
}
