package com.valvifen.qihoopay.paymodel;

import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;

/**
 * Hears how a payment ends: paid, or left with the card it was verified for.
 */
public interface PayCallback {

    void onPaySuccess(String result);

    void onPayCancel(VerifyBankcardNoModel model);
}
