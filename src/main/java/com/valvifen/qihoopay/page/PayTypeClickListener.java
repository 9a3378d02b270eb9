package com.valvifen.qihoopay.page;

import android.view.View;

/** The pull-down of the password type: opens the chooser. */
public class PayTypeClickListener implements View.OnClickListener {

    private final PassWordPage page;

    public PayTypeClickListener(PassWordPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        page.showPayTypeDialog();
    }
}
