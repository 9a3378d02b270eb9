package com.valvifen.qihoopay.paymodel;

import com.valvifen.qihoopay.customview.SmsConfirmDialog;

/**
 * The SMS dialog's buttons for a bank card payment: confirm sends the code and the card password
 * the trade needs; cancel leaves the payment.
 */
public class SmsDialogCallback implements SmsConfirmDialog.CallBack {

    private final BankcardPay pay;
    private final boolean needSendSms;
    private final boolean needCardPwd;
    private final String tradeCode;

    public SmsDialogCallback(BankcardPay pay, boolean needSendSms, boolean needCardPwd, String tradeCode) {
        this.pay = pay;
        this.needSendSms = needSendSms;
        this.needCardPwd = needCardPwd;
        this.tradeCode = tradeCode;
    }

    public void onConfirm(String smsCode, String cardPwd) {
        pay.hideKeyboard();
        pay.dismissSmsDialog();
        pay.confirmPay(tradeCode, needSendSms ? smsCode : null, needCardPwd ? cardPwd : null);
    }

    public void onCancel() {
        pay.dismissSmsDialog();
        pay.cancelPay();
    }
}
