package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A full-screen layer of RootActivity. A mask takes the touches that miss its children, so the
 * layers beneath get none; a touch-through layer lets them pass.
 */
public class MaskLayout extends RelativeLayout {

	private final boolean touchThrough;

	public MaskLayout(Context context, boolean touchThrough) {
		super(context);
		this.touchThrough = touchThrough;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !touchThrough;
	}
}
