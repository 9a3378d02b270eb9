package com.valvifen.qihoopay.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.common.log.Logger;
import com.lib.net.HttpTask;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads bank logos by URL off the main thread and keeps them by key. A key is the logo's URL with
 * the name it is kept under as the fragment, so the name comes back with the image.
 */
public class ImageLoader {

	/** Hears a loaded image with the name from its key. */
	public interface ImageCallback {
		void onImageLoaded(Drawable drawable, String name);
	}

	private static final Map<String, Drawable> cache = new HashMap<String, Drawable>();
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ImageCallback callback;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public static String buildKey(String url, String name) {
		return url + "#" + name;
	}

	public void setCallback(ImageCallback callback) {
		this.callback = callback;
	}

	/**
	 * The kept image for key, or null while it loads; once loaded it goes to the callback, or
	 * without one to the view's background.
	 */
	public Drawable loadDrawable(final String key, final ImageView view) {
		synchronized (cache) {
			if (cache.containsKey(key)) {
				return cache.get(key);
			}
		}
		final ImageCallback listener = callback;
		new Thread() {
			public void run() {
				Drawable drawable = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpTask.resolve(key)).openConnection();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						drawable = new BitmapDrawable(context.getResources(),
								BitmapFactory.decodeStream(new ByteArrayInputStream(HttpTask.read(conn))));
					}
				} catch (Exception e) {
					Logger.error("ImageLoader", "Exception", e);
				}
				if (drawable == null) {
					return;
				}
				synchronized (cache) {
					cache.put(key, drawable);
				}
				final Drawable loaded = drawable;
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onImageLoaded(loaded, key.substring(key.lastIndexOf('#') + 1));
						} else {
							view.setBackgroundDrawable(loaded);
						}
					}
				});
			}
		}.start();
		return null;
	}
}
