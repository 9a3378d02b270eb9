package com.lib.net;

import org.json.JSONObject;

/**
 * Hears the answer of an HttpTask on the main thread: the HTTP status and the JSON body, or null
 * when there was no answer or it was no JSON.
 */
public interface HttpCallback {
	void onResult(int statusCode, JSONObject response);
}
