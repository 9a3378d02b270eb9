package com.valvifen.qihoopay.page;

import android.view.View;

/** The titlebar's back button: back in the web history, else leave with the result. */
public class WapPayBackListener implements View.OnClickListener {

    private final WapPayPage page;

    public WapPayBackListener(WapPayPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        page.goBack();
    }
}
