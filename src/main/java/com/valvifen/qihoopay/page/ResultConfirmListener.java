package com.valvifen.qihoopay.page;

import android.view.View;

/** The result page's confirm button: the result goes back to the merchant's app. */
public class ResultConfirmListener implements View.OnClickListener {

    private final ResultPage page;

    public ResultConfirmListener(ResultPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        page.finishWithResult();
    }
}
