/*
 * Centers a single default ProgressBar in a LinearLayout; it is the spinner shown on
 * RootActivity's loading layer.
 */
package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The turning wheel of RootActivity's loading layer.
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
	}
}
