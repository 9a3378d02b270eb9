package com.valvifen.qihoopay.page;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valvifen.qihoopay.R;

/**
 * Enter in the code field: sets the password once every field is filled in and the new password
 * is repeated alike; else the first wrong field is marked and nothing is sent.
 */
public class CodeKeyListener implements View.OnKeyListener {

    private final PassWordPage page;

    public CodeKeyListener(PassWordPage page) {
        this.page = page;
    }

    static String text(TextView view) {
        return view.getText().toString().trim();
    }

    /** Marks an empty new password, or a repeat that is empty or differs; true when both are right. */
    static boolean checkPasswords(PassWordPage page) {
        if (text(page.newPwdEditText).length() == 0) {
            page.focusInputById(R.id.qihoopay_pwdPage_newpass);
        } else if (!text(page.newPwdEditText).equals(text(page.repeatPwdEditText))) {
            page.focusInputById(R.id.qihoopay_pwdPage_rnewpass);
        } else {
            return true;
        }
        return false;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        String logPwd = page.logPwdEditText == null ? null : text(page.logPwdEditText);
        if (logPwd != null && logPwd.length() == 0) {
            page.focusInputById(R.id.qihoopay_pwdPage_logpwd);
        } else if (checkPasswords(page)) {
            if (text(page.verifyCodeEditText).length() == 0) {
                page.focusInputById(R.id.qihoopay_pwdPage_verifycode);
            } else {
                page.showSetPwdWithLogPwdDialog(logPwd, text(page.newPwdEditText), text(page.repeatPwdEditText),
                        text(page.verifyCodeEditText));
            }
        }
        return true;
    }
}
