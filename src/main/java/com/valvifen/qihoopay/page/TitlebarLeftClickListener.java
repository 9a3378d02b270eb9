package com.valvifen.qihoopay.page;

import android.view.View;

/** The titlebar's back button: asks whether to leave, as Back does. */
public class TitlebarLeftClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public TitlebarLeftClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.showExitDialog();
    }
}
