package com.valvifen.qihoopay.customview;

import android.view.View;
import android.view.ViewGroup;

/** Hears which tab of a TabViewPager became the selected one. */
public interface OnTabSelectChangedListener {
	void onTabSelectChanged(View tab, ViewGroup tabs, int index, String title);
}
