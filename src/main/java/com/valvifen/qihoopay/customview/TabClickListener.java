package com.valvifen.qihoopay.customview;

import android.view.View;

/** A tap on a tab selects the page of its place among the tabs. */
public class TabClickListener implements View.OnClickListener {

	private final TabViewPager pager;

	public TabClickListener(TabViewPager pager) {
		this.pager = pager;
	}

	public void onClick(View v) {
		pager.selectTab(pager.getTabs().indexOfChild(v), true);
	}
}
