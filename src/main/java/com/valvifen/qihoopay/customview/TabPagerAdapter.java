/*
 * Serves TabViewPager's prebuilt page views to the ViewPager, adding them to and removing them
 * from the container as pages come and go.
 */
package com.valvifen.qihoopay.customview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** The pages of a TabViewPager: the views its factory made, one per tab. */
public class TabPagerAdapter extends PagerAdapter {

	private final TabViewPager pager;

	public TabPagerAdapter(TabViewPager pager) {
		this.pager = pager;
	}

	@Override
	public int getCount() {
		return pager.tabViews.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages are made up front and only attached here; the view itself is the key object, which
		// is why isViewFromObject compares identity.
		View page = (View) pager.tabViews.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object page) {
		// Only detaches the view; it stays in tabViews for reuse.
		container.removeView((View) page);
	}

	@Override
	public boolean isViewFromObject(View view, Object page) {
		return view == page;
	}
}
