package com.valvifen.qihoopay.page;

import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.PayType;

import org.json.JSONObject;

/** The card payment SDK's order for the card number: on to the SDK. */
public class CardPayCallback implements HttpCallback {
    private final MainActivity activity;
    private final String cardNo;

    public CardPayCallback(MainActivity activity, String cardNo) {
        this.activity = activity;
        this.cardNo = cardNo;
    }

    public void onResult(int statusCode, JSONObject response) {
        activity.hideDialogLayer();
        activity.handleQueryResult(statusCode, response, PayType.CARD, cardNo);
    }
}
