package com.valvifen.qihoopay.page;

import android.view.View;

/** The titlebar's out button: gives up setting the password. */
public class TitleBackListener implements View.OnClickListener {

    private final PassWordPage page;

    public TitleBackListener(PassWordPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        page.finishWithInvalidSetPwd();
    }
}
