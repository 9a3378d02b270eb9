package com.valvifen.qihoopay.customview;

import android.view.View;

/** Makes the page a TabViewPager shows under the tab of this title. */
public interface TabViewFactory {
	View createTabView(String title);
}
