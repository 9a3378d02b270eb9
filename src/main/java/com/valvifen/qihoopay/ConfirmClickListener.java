package com.valvifen.qihoopay;

import android.view.View;

/** The cancel dialog's confirm button: the message is taken, the dialog closes. */
public class ConfirmClickListener implements View.OnClickListener {

	private final RootActivity activity;

	public ConfirmClickListener(RootActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.hideOverlayLayer();
	}
}
