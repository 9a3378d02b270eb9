package com.valvifen.qihoopay.page;

import android.view.View;

/** "Get code" with a bound phone: once the new passwords are right, the SMS code is asked for. */
public class GetVerifyCodeListener implements View.OnClickListener {

    private final PassWordPage page;

    public GetVerifyCodeListener(PassWordPage page) {
        this.page = page;
    }

    public void onClick(View v) {
        if (CodeKeyListener.checkPasswords(page)) {
            page.showSetPwdSmsDialog(null, CodeKeyListener.text(page.newPwdEditText),
                    CodeKeyListener.text(page.repeatPwdEditText));
        }
    }
}
