/*
 * A RelativeLayout that only passes each of the three standard constructors to its superclass and
 * adds no behaviour, so it lays out children exactly as RelativeLayout does.
 */
package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 自定义的RootView
 * 
 */
public class CustomRootView extends RelativeLayout {

	public CustomRootView(Context context) {
		super(context);
	}
	
	public CustomRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRootView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
