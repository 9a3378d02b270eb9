/*
 * Form-encodes the parameters, posts them to the URL that resolve returns, reads the body with
 * read and parses it as JSON, all on this worker thread. The status and the JSON then go to the
 * callback through a handler on the main looper. Callers must call start, not run, to keep the
 * network work off the calling thread. The status stays 0 when no response code was read, and the
 * JSON stays null when any step fails.
 */
package com.lib.net;

import android.os.Handler;
import android.os.Looper;

import com.common.log.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends the form parameters off the main thread and hands the JSON answer to the callback on
 * the main thread. The system property qihoopay.server, where set, replaces the scheme and host
 * of every URL (the server the app talks to on this machine).
 */
public class HttpTask extends Thread {

	private final HttpMethod method;
	private final String url;
	private final Map params;
	private final HttpCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public HttpTask(HttpMethod method, String url, Map params, HttpCallback callback) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callback = callback;
	}

	public static String resolve(String url) {
		String server = System.getProperty("qihoopay.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	public static byte[] read(HttpURLConnection conn) throws Exception {
		// Codes of 400 and up carry their body on the error stream. That stream may be null, which
		// the loop reads as an empty body.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	@Override
	public void run() {
		int status = 0;
		JSONObject json = null;
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined with & and each key and value is URL-encoded as UTF-8, so a value
			// of "1 2" is sent as 1+2. The pairs follow the map's iteration order.
			for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// The status is stored before parsing, so a body that is not JSON still reports its
			// status, with null JSON.
			status = conn.getResponseCode();
			json = new JSONObject(new String(read(conn), "UTF-8"));
		} catch (Exception e) {
			Logger.error("HttpTask", "Exception", e);
		}
		// Final copies are needed because the anonymous Runnable can only capture final locals.
		final int code = status;
		final JSONObject answer = json;
		// The handler is bound to the main looper, so the callback runs on the main thread
		// although run does not.
		handler.post(new Runnable() {
			public void run() {
				callback.onResult(code, answer);
			}
		});
	}
}
