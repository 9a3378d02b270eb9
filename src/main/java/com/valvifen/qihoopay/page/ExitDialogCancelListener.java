package com.valvifen.qihoopay.page;

import android.view.View;

/** The exit dialog's close button: the cashier stays. */
public class ExitDialogCancelListener implements View.OnClickListener {
    private final MainActivity activity;

    public ExitDialogCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.hideOverlayLayer();
    }
}
