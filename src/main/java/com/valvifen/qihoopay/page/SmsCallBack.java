/*
 * Holds the login and pay passwords typed before the SMS dialog opened. Confirm closes that dialog
 * and passes them, with the entered code, to the set-password dialog that uses the login password;
 * cancel only closes it.
 */
package com.valvifen.qihoopay.page;

import com.valvifen.qihoopay.customview.SmsConfirmDialog;

/** The SMS dialog's buttons: confirm sets the password with the code; cancel closes the dialog. */
public class SmsCallBack implements SmsConfirmDialog.CallBack {

    private final PassWordPage page;
    private final String logPwd;
    private final String payPwd;
    private final String repeatPayPwd;

    public SmsCallBack(PassWordPage page, String logPwd, String payPwd, String repeatPayPwd) {
        this.page = page;
        this.logPwd = logPwd;
        this.payPwd = payPwd;
        this.repeatPayPwd = repeatPayPwd;
    }

    public void onConfirm(String smsCode, String cardPwd) {
        page.dismissSmsDialog();
        page.showSetPwdWithLogPwdDialog(logPwd, payPwd, repeatPayPwd, smsCode);
    }

    public void onCancel() {
        page.dismissSmsDialog();
    }
}
