/*
 * Lets the default listener do its marking on the page's tab pager first, then stores the new
 * index in the page's selectedIndex field, where the page can read which tab is selected.
 */
package com.valvifen.qihoopay.page;

import android.view.View;
import android.view.ViewGroup;

import com.valvifen.qihoopay.customview.DefaultTabSelectListener;

/** Marks the selected tab and keeps its index in the page. */
public class TabSelectListener extends DefaultTabSelectListener {

    private final MyBankCardPage page;

    public TabSelectListener(MyBankCardPage page) {
        super(page.tabViewPager);
        this.page = page;
    }

    @Override
    public void onTabSelectChanged(View tab, ViewGroup tabs, int index, String title) {
        super.onTabSelectChanged(tab, tabs, index, title);
        page.selectedIndex = index;
    }
}
