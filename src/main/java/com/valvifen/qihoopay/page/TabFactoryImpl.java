package com.valvifen.qihoopay.page;

import android.view.View;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.customview.TabViewFactory;

/** The credit-card tab shows the credit container, the saving-card tab the deposit container. */
public class TabFactoryImpl implements TabViewFactory {

    private final MyBankCardPage page;

    public TabFactoryImpl(MyBankCardPage page) {
        this.page = page;
    }

    public View createTabView(String title) {
        if (page.resources.getString(R.string.qihoopay_creditcard_tip).equals(title)) {
            return page.creditContainer;
        }
        return page.depositContainer;
    }
}
