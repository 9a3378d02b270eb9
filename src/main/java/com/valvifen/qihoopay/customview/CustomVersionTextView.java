package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.common.log.Logger;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.config.Config;

public class CustomVersionTextView extends TextView {

	private final String tag = "CustomVersionTextView";
	private Context context;
	
	
	public CustomVersionTextView(Context context) {
		super(context);
		this.context = context;
		showVersion();
	}
	
	public CustomVersionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		showVersion();
	}
	
	public CustomVersionTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		showVersion();
	}

	
	/**
	 * 显示当前版本号
	 */
	private void showVersion() {
		Logger.debug(tag, "set version is : " + Config.versionName);
		// The label is followed directly by Config.versionName with no separator. It is set once at
		// construction, so later changes are not shown.
		setText(context.getString(R.string.corp_pay_bottom_version) + Config.versionName);
	}
}
