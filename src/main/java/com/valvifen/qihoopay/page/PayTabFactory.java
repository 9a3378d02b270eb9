package com.valvifen.qihoopay.page;

import android.view.View;

import com.valvifen.qihoopay.customview.TabViewFactory;

/** Each tab's page of the cashier, by its pay mode. */
public class PayTabFactory implements TabViewFactory {
    private final MainActivity activity;

    public PayTabFactory(MainActivity activity) {
        this.activity = activity;
    }

    public View createTabView(String mode) {
        return activity.wrapTabContent(mode);
    }
}
