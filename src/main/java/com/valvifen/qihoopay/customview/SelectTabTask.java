package com.valvifen.qihoopay.customview;

/**
 * A selection asked for before the tabs were laid out: the pager turns to the page now, and
 * TabHandler puts the indicator under it once the tabs are measured.
 */
public class SelectTabTask implements Runnable {

	private final TabViewPager pager;
	private final int position;
	private final boolean smoothScroll;

	public SelectTabTask(TabViewPager pager, int position, boolean smoothScroll) {
		this.pager = pager;
		this.position = position;
		this.smoothScroll = smoothScroll;
	}

	public void run() {
		if (position >= 0 && position < pager.tabViews.size()) {
			pager.viewPager.setCurrentItem(position, smoothScroll);
		}
	}
}
