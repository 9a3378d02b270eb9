package com.valvifen.qihoopay.paymodel;

/**
 * What an SMS verify code is asked for: a bank card payment, or setting the Q-coin pay password.
 */
public enum PayType {
    pay, set_qcoin_paypwd
}
