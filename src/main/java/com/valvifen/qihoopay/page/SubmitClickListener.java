package com.valvifen.qihoopay.page;

import android.view.View;

/** The pay button: the form goes to the payment. */
public class SubmitClickListener implements View.OnClickListener {

    private final BankcardPayPage page;

    public SubmitClickListener(BankcardPayPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        page.startPay();
    }
}
