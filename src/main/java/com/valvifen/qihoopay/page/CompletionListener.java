package com.valvifen.qihoopay.page;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** The done key on the pay form's last field: the form goes to the payment, as the pay button. */
public class CompletionListener implements TextView.OnEditorActionListener {

    private final BankcardPayPage page;

    public CompletionListener(BankcardPayPage page) {
        this.page = page;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            page.startPay();
            return true;
        }
        return false;
    }
}
