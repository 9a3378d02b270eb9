package com.valvifen.qihoopay.customview;

import android.os.Handler;
import android.os.Message;

/** Once the indicator is measured (message -1111), it goes under the page the pager shows. */
public class TabHandler extends Handler {

	private final TabViewPager pager;

	public TabHandler(TabViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == -1111) {
			pager.loaded = true;
			pager.selectTab(pager.viewPager.getCurrentItem(), false);
		}
	}
}
