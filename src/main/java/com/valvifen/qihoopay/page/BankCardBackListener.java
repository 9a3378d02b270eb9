package com.valvifen.qihoopay.page;

import android.view.View;

/** The titlebar's back button: leave, telling the cashier which cards were unbound. */
public class BankCardBackListener implements View.OnClickListener {

    private final MyBankCardPage page;

    public BankCardBackListener(MyBankCardPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        page.finishWithUnbind();
    }
}
