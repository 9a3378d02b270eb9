package com.valvifen.qihoopay.page;

import android.view.View;

/** The titlebar's menu button: shows the more button beside it, which Back hides again. */
public class TitlebarRightClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public TitlebarRightClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.addTitlebarRightButton();
    }
}
