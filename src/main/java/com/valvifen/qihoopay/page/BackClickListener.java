/*
 * Leaves the bank card pay page from the title bar and closes the soft keyboard first.
 */
package com.valvifen.qihoopay.page;

import android.view.View;

/** The titlebar's back button: leaves the page. */
public class BackClickListener implements View.OnClickListener {

    private final BankcardPayPage page;

    public BackClickListener(BankcardPayPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        page.hideKeyboard();
        page.finish();
    }
}
