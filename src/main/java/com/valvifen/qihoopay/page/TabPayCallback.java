package com.valvifen.qihoopay.page;

import com.valvifen.qihoopay.paymodel.RecordCallback;

import java.util.Map;

/** A tab's payment taken by the server: the result page (iscard for the cards it still charges). */
public class TabPayCallback extends RecordCallback {
    private final MainActivity activity;
    private final boolean iscard;

    public TabPayCallback(MainActivity activity, boolean iscard) {
        super(activity);
        this.activity = activity;
        this.iscard = iscard;
    }

    @Override
    protected void onRecord(Map record) {
        activity.showResultPage(activity.currentPayMode, activity.orderInfo.userModel, activity.orderModel, iscard);
    }
}
