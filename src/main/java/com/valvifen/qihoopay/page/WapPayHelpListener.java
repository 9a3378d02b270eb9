package com.valvifen.qihoopay.page;

import android.view.View;
import android.widget.Toast;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.customview.ToastMaker;

/** The titlebar's help button: tells how to go on with the web payment. */
public class WapPayHelpListener implements View.OnClickListener {

    private final WapPayPage page;

    public WapPayHelpListener(WapPayPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        ToastMaker.makeText(page, R.string.qihoopay_wap_help, Toast.LENGTH_LONG).show();
    }
}
