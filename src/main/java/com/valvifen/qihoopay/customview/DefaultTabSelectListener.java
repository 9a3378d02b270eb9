package com.valvifen.qihoopay.customview;

import android.view.View;
import android.view.ViewGroup;

/** Marks the selected tab as selected and the others not, so the tab text shows its state. */
public class DefaultTabSelectListener implements OnTabSelectChangedListener {

	protected final TabViewPager pager;

	public DefaultTabSelectListener(TabViewPager pager) {
		this.pager = pager;
	}

	public void onTabSelectChanged(View tab, ViewGroup tabs, int index, String title) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(tabs.getChildAt(i) == tab);
		}
	}
}
