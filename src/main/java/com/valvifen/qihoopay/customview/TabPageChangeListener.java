/*
 * Keeps TabViewPager's indicator margin in step with page scrolling, and reports each selected
 * page, with its tab view and title, to the pager's tabSelectListener.
 */
package com.valvifen.qihoopay.customview;

import android.support.v4.view.ViewPager;

/** A swipe moves the indicator with the pages; the page it lands on is the selected tab. */
public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

	private final TabViewPager pager;

	public TabPageChangeListener(TabViewPager pager) {
		this.pager = pager;
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {
		// Until indicatorParams is set, scrolling moves nothing.
		if (pager.indicatorParams != null) {
			// Halfway from page 1 to page 2, with pageWidth 200 and initialMargin 10, this gives
			// (1 + 0.5) * 200 + 10 = 310; the value is also kept in currentMargin.
			pager.indicatorParams.leftMargin = pager.currentMargin = (int) ((position + offset) * pager.pageWidth)
					+ pager.initialMargin;
			pager.indicator.setLayoutParams(pager.indicatorParams);
		}
	}

	public void onPageSelected(int position) {
		// Snaps the indicator to the selected page's exact place, at offset 0.
		onPageScrolled(position, 0f, 0);
		pager.tabSelectListener.onTabSelectChanged(pager.tabsContainer.getChildAt(position),
				pager.tabsContainer, position, (String) pager.tabTitles.get(position));
	}

	public void onPageScrollStateChanged(int state) {
	}
}
