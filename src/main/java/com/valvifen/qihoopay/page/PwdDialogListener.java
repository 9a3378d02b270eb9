/*
 * Reads the password from the activity's dialog; if it is empty, it only shows a toast and leaves
 * the dialog open. Otherwise the overlay closes and the password goes, as paypwd, to a Q-coin tab
 * payment whose callback is built with iscard false.
 */
package com.valvifen.qihoopay.page;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.TabView;
import com.valvifen.qihoopay.customview.ToastMaker;

import java.util.HashMap;

/** The pay password dialog's confirm: pays by Q-coin with the password. */
public class PwdDialogListener implements View.OnClickListener {
    private final MainActivity activity;

    public PwdDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        String pwd = activity.pwdDialog.getPassword();
        if (TextUtils.isEmpty(pwd)) {
            ToastMaker.makeText(activity, R.string.pay_input_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.hideOverlayLayer();
        HashMap params = new HashMap();
        params.put("paypwd", pwd);
        TabView.pay(activity, "QCOIN", params, new TabPayCallback(activity, false));
    }
}
