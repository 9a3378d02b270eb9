/*
 * Builds an HttpTask from method, URL, params and callback; the caller must still start it.
 */
package com.lib.net;

import android.content.Context;

import java.util.Map;

public class HttpRequest {

	public HttpTask build(Context context, HttpMethod method, String url, Map params,
			Map headers, HttpCallback callback) {
		return new HttpTask(method, url, params, callback);
	}
}
