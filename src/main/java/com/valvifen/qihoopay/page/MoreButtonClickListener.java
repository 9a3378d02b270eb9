package com.valvifen.qihoopay.page;

import android.view.View;

/** The more button: the bank card tab with the bound cards' dialog. */
public class MoreButtonClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public MoreButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.hideContentLayer();
        if (activity.bankCardTab != null) {
            activity.showBankCardTab();
        }
    }
}
