package com.valvifen.qihoopay.page;

import com.lib.net.HttpCallback;

import org.json.JSONObject;

/** The web pay's address: on to the web pay page. */
public class WapPayCallback implements HttpCallback {
    private final MainActivity activity;

    public WapPayCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onResult(int statusCode, JSONObject response) {
        activity.hideDialogLayer();
        activity.handleOrderResult(statusCode, response);
    }
}
