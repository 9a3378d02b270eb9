/*
 * Closes the loading layer first, then hands the status code and response to the activity's query
 * handling with the plugin pay type and null as the last argument.
 */
package com.valvifen.qihoopay.page;

import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.PayType;

import org.json.JSONObject;

/** The bank plugin's order xml: on to the plugin. */
public class PluginPayCallback implements HttpCallback {
    private final MainActivity activity;

    public PluginPayCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onResult(int statusCode, JSONObject response) {
        activity.hideDialogLayer();
        activity.handleQueryResult(statusCode, response, PayType.PLUGIN, null);
    }
}
