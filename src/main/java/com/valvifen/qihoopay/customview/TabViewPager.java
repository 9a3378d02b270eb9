/*
 * Pairs a row of equal-width tab TextViews with a ViewPager and an indicator image that slides
 * under the selected tab. Callers add tabs with addTabs, which records a title per tab, then call
 * setTabFactory to build one page view per title and install the adapter and page-change listener.
 * onLayout computes the indicator's width and starting margin once the first tab has a width, and
 * moveIndicator shifts it by whole tab widths per page. The listener, adapter, handler and task
 * helpers are built with this view and reach its package-visible fields.
 */
package com.valvifen.qihoopay.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.log.Logger;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootApplication;
import com.valvifen.qihoopay.util.PayUtils;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabViewPager extends LinearLayout {
	
	static final String TAG = TabViewPager.class.getSimpleName();
	
	private int currentPage;
	/**
	 * Page views in the same order as tabTitles, so index i is both page i and tab i.
	 */
	List tabViews = new ArrayList();
	ArrayList tabTitles = new ArrayList();
	boolean loaded = false;
	private TabPagerAdapter pagerAdapter;
	LinearLayout tabsContainer;
	ViewPager viewPager;
	ImageView indicator;
	private TabViewFactory tabFactory;

	/**
	 * Static, so shared by every instance; the constructor sets it to PayUtils.dip2px(context,
	 * 5f).
	 */
	private static int tabPaddingPx = 0;
	
	/* 为1时滑动条几乎占满整个标签宽度，否则按标签文字宽度计算 */
	private int mode;
	
	
	/* タブを追加する用linearLayout */
	
	private LayoutParams tabLayoutParams = new LayoutParams(
			0, LayoutParams.MATCH_PARENT, 1f);
	private int nextTabIndex;
	FrameLayout.LayoutParams indicatorParams;
	private OnClickListener tabClickListener;
	OnTabSelectChangedListener tabSelectListener;

	/* 滑动条应该移动的距离 */
	int initialMargin;
	int currentMargin;
	/**
	 * Width of the first tab, used as the step per page; tabs share weight 1 with zero width, so
	 * they are equal.
	 */
	int pageWidth;
	
	
	private Handler delayHandler = new TabHandler(this);
	
	private LayoutInflater inflater;


	/**
	 * 构造函数。
	 * @param context
	 * @param attrs
	 */
	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		tabClickListener = new TabClickListener(this);
		
		tabSelectListener = new DefaultTabSelectListener(this);
		
		inflater = LayoutInflater.from(RootApplication.getAppContext());
		
		// The inflated layout defaults to corp_tab_view_pager_with_title and mode to 0 when the
		// attributes are absent.
		TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.TabViewPager);
		/* 本布局所使用的资源文件 */
		int resourceId = params.getResourceId(R.styleable.TabViewPager_layout_top_page, R.layout.corp_tab_view_pager_with_title);
		mode = params.getInt(R.styleable.TabViewPager_mode, 0);
		
		params.recycle();
		
		// Inflating with this as root attaches the layout's children here; the layout must supply
		// ll_tab_container, vp_content and iv_bg.
		View view = inflater.inflate(resourceId, this);
		
		tabsContainer = (LinearLayout) view.findViewById(R.id.ll_tab_container);
		viewPager = (ViewPager) view.findViewById(R.id.vp_content);
		indicator = (ImageView) view.findViewById(R.id.iv_bg);
		
		tabPaddingPx = PayUtils.dip2px(context, 5f);
	}


	private void moveIndicator(int page) {
		if (indicatorParams != null) {
			currentPage = page;
			// Example: pageWidth 200 and initialMargin 40 put page 2 at a left margin of 440.
			indicatorParams.leftMargin = currentMargin = currentPage
					* pageWidth + initialMargin;
			Logger.error("lastPage: ", currentPage + "   " + page + "    "
					+ indicatorParams.leftMargin + "   " + pageWidth + "   "
					+ initialMargin);
			indicator.setLayoutParams(indicatorParams);
		}
	}

	private void initIndicator(View firstTab, String tag) {
		// Runs once for each set of tabs, as clearTabs sets indicatorParams back to null. The first
		// tab must already be laid out with a non-zero width, which is why onLayout calls it.
		if (indicatorParams == null && firstTab != null
				&& firstTab.getWidth() > 0) {
			pageWidth = firstTab.getWidth();
			indicatorParams = (FrameLayout.LayoutParams) indicator
					.getLayoutParams();
			if (mode != 1) {
				TextView tab = null;
				int maxWidth = 0;
				for (int i = 0, count = tabsContainer.getChildCount(); i < count; i++) {
					tab = (TextView) tabsContainer.getChildAt(i);
					if (tab != null) {
						maxWidth = Math.max(maxWidth, (int) Layout
								.getDesiredWidth(tab.getText(), tab.getPaint()));
					}
				}
				// After the loop tab is the last child, so its left padding stands for all tabs.
				int padding = tab != null ? tab.getPaddingLeft() : 0;

				// Example: pageWidth 240, padding 20, widest text 90 and tabPaddingPx 10 give
				// min(200, 110) = 110, centred with a margin of 65.
				indicatorParams.width = Math.min(pageWidth - padding * 2,
						maxWidth + tabPaddingPx * 2);

				indicatorParams.leftMargin = (pageWidth - indicatorParams.width) / 2;
				initialMargin = (pageWidth - indicatorParams.width) / 2;
				currentMargin = (pageWidth - indicatorParams.width) / 2;
			}else{
				// Leaves 2 px at each side of the tab.
				indicatorParams.width = pageWidth - 4;
				indicatorParams.leftMargin = 2;
				initialMargin = 2;
				currentMargin = 2;
			}
			// A single tab has nothing to switch between, so the indicator is hidden.
			if (tabsContainer.getChildCount() == 1) {
				indicator.setVisibility(View.GONE);
			}
			
			delayHandler.sendEmptyMessageDelayed(-1111, 100);
			
			Logger.debug(TAG, "iv_bg_width: " + indicator.getWidth() + "   "+ tag
					+ "    lp: " + indicatorParams.width + "   rw: " + pageWidth
					+ "  ll: " + tabsContainer.getWidth() + "    width: "
					+ indicatorParams.width + "    leftmargin: " + currentMargin);
		}
	}


	/**
	 * クリア
	 */
	public void clearTabs() {
		// tabViews and nextTabIndex are kept. indicatorParams goes back to null, so the next
		// layout measures the indicator again for the new tabs.
		tabTitles.clear();
		tabsContainer.removeAllViews();
		if (indicatorParams != null) {
			// Width 0 is applied so the indicator vanishes until the next measurement.
			indicatorParams.width = 0;
			indicator.setLayoutParams(indicatorParams);
			indicatorParams = null;
		}
	}
	

	public void selectTab(final int position, boolean smoothScroll) {
		// Until the indicator is measured or the tab at position exists, a SelectTabTask is posted
		// to the tab container instead.
		if (indicatorParams == null
				|| tabsContainer.getChildAt(position) == null) {
			tabsContainer.post(new SelectTabTask(this, position, smoothScroll));
		} else {
			// Positions outside the page list are ignored.
			if (position >= 0 && position < tabViews.size()) {
				viewPager.setCurrentItem(position, smoothScroll);
				moveIndicator(position);
			}
		}
	}





	/**
	 * A null factory keeps the previous one; with none ever set, the tabs are cleared instead.
	 */
	public void setTabFactory(TabViewFactory factory) {
		if (factory != null) {
			this.tabFactory = factory;
		}
		if (tabFactory != null) {
			// Pages are rebuilt from tabTitles, so addTabs must come first for those tabs to get
			// pages.
			tabViews.clear();
			View v;
			for (int i = 0, j = tabTitles.size(); i < j; i++) {
				v = tabFactory.createTabView((String) tabTitles.get(i));
				if (v == null) {
					v = new TextView(getContext());
					((TextView) v).setText("出错了！");
				}
				// Page views are tagged with their index as a String, while tab views carry an
				// Integer tag.
				v.setTag(i + "");
				tabViews.add(v);
			}
			pagerAdapter = new TabPagerAdapter(this);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(new TabPageChangeListener(this));

			// The select listener is told that tab 0 is selected whenever any tab exists.
			if (tabsContainer.getChildCount() > 0) {
				tabSelectListener.onTabSelectChanged(tabsContainer.getChildAt(0),
						tabsContainer, 0, (String) tabTitles.get(0));
			}
		} else {
			clearTabs();
		}
	}
	
	public void addTabs(LinkedHashMap LabelList) {
		// Keys become titles passed to the factory and values the shown labels; LinkedHashMap
		// order sets tab order, and both must be Strings.
		for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>)LabelList
				.entrySet()) {
			// Inflated without a parent, so the shared tabLayoutParams set below give the tab its
			// size.
			TextView tabView = (TextView) inflater.inflate(R.layout.corp_pay_text_tab, null);
			
			tabLayoutParams.gravity = Gravity.CENTER;
			
			tabView.setLayoutParams(tabLayoutParams);
			tabTitles.add(entry.getKey());
			tabView.setGravity(Gravity.CENTER);
			tabView.setText(entry.getValue());
			// The Integer tag counts every tab added since construction, across all addTabs calls.
			tabView.setTag(Integer.valueOf(nextTabIndex++));
			tabView.setOnClickListener(tabClickListener);
			tabsContainer.addView(tabView);
		}
	}
	
	public void addTabs(List tabs) {
		for (Iterator<String> iterator = tabs.iterator(); iterator
				.hasNext();) {
			// Each name serves as both title and label.
			String name = iterator.next();
			TextView tabView = (TextView) inflater.inflate(R.layout.corp_pay_text_tab, null);
			
			tabLayoutParams.gravity = Gravity.CENTER;
			
			tabView.setLayoutParams(tabLayoutParams);
			tabTitles.add(name);
			tabView.setGravity(Gravity.CENTER);
			tabView.setText(name);
			tabView.setTag(Integer.valueOf(nextTabIndex++));
			tabView.setOnClickListener(tabClickListener);
			tabsContainer.addView(tabView);
		}
	}

	public ViewGroup getTabs() {
		return tabsContainer;
	}
	
	public ViewPager getViewPager() {
		return viewPager;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Checked on every layout pass until the indicator is measured.
		if (indicatorParams == null) {
			if (tabsContainer.getChildAt(0) != null
					&& tabsContainer.getChildAt(0).getWidth() > 0) {
				initIndicator(tabsContainer.getChildAt(0), "onLayout");
			}
		}
	}


	public void setOnTabSelectChangedListener(OnTabSelectChangedListener selectChangedListener) {
		// A null listener keeps the current one, initially a DefaultTabSelectListener.
		if (selectChangedListener != null) {
			tabSelectListener = selectChangedListener;
		}
	}
}
