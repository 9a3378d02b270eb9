package com.valvifen.qihoopay;

import android.view.View;

/** The cancel dialog's close button: closes the dialog. */
public class TitleCancelClickListener implements View.OnClickListener {

	private final RootActivity activity;

	public TitleCancelClickListener(RootActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.hideOverlayLayer();
	}
}
