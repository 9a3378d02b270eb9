package com.valvifen.qihoopay.customview;

import android.view.View;

/** A tap on a tab selects its page; the tab carries its index as its tag. */
public class TabClickListener implements View.OnClickListener {

	private final TabViewPager pager;

	public TabClickListener(TabViewPager pager) {
		this.pager = pager;
	}

	public void onClick(View v) {
		pager.selectTab(((Integer) v.getTag()).intValue(), true);
	}
}
