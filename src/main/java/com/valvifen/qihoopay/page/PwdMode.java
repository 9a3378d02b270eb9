package com.valvifen.qihoopay.page;

/**
 * How the pay password is set: with an SMS code to the bound phone, or with the login password.
 */
public enum PwdMode {
    bindphone, logpwd
}
