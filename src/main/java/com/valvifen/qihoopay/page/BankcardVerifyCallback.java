package com.valvifen.qihoopay.page;

import android.os.Bundle;
import android.text.TextUtils;

import com.valvifen.qihoopay.json.model.VerifyBankcardNoModel;
import com.valvifen.qihoopay.paymodel.RecordCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * The verified card number leads on: to the bank card pay page where the server names the card's
 * form (page type), else to its payment channel.
 */
public class BankcardVerifyCallback extends RecordCallback {
    private final MainActivity activity;

    public BankcardVerifyCallback(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onRecord(Map record) {
        VerifyBankcardNoModel model = new VerifyBankcardNoModel(new JSONObject(record));
        String cardNo = activity.bankCardTab.cardNo;
        if (TextUtils.isEmpty(model.getPageType())) {
            activity.payByType(model, cardNo);
        } else {
            Bundle args = new Bundle();
            args.putParcelable("verified_bankcard_info", model);
            args.putParcelable("usermode", activity.orderInfo.userModel);
            args.putString("bankcard_no", cardNo);
            activity.startPage(BankcardPayPage.class, args, activity.orderModel);
        }
    }
}
