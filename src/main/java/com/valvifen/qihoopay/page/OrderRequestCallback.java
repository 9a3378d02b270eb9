/*
 * Runs once the order answer has passed RecordCallback's checks. It parses the record into the
 * activity's order info, and on a parse error shows the cancel dialog and stops. Otherwise it sets
 * up the titlebar and fills the tab pager from the pay mode map, and the pager's factory builds
 * each tab's page.
 */
package com.valvifen.qihoopay.page;

import com.common.log.Logger;
import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.customview.TabViewPager;
import com.valvifen.qihoopay.json.model.OrderInfo;
import com.valvifen.qihoopay.paymodel.RecordCallback;

import java.util.Map;

import org.json.JSONException;

/**
 * The order's answer builds the cashier: the titlebar, then one tab per pay mode offered.
 */
public class OrderRequestCallback extends RecordCallback {
    private final MainActivity activity;

    public OrderRequestCallback(MainActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onRecord(Map record) {
        try {
            // The pay mode map below reads orderInfo.payModes, so a failed parse must return
            // before reaching it.
            activity.orderInfo = new OrderInfo(record);
        } catch (JSONException e) {
            Logger.error("MainActivity", "JSONException", e);
            activity.showCancelDialog(activity.getString(R.string.pay_get_order_failed));
            return;
        }
        activity.setupTitlebar();
        activity.payModeMap = activity.buildPayModeMap(activity.orderInfo.payModes);
        activity.tabMap = activity.payModeMap;
        activity.tabPager = (TabViewPager) activity.findViewById(R.id.main_tabviewpager);
        activity.tabPager.addTabs(activity.tabMap);
        activity.tabPager.setTabFactory(new PayTabFactory(activity));
    }
}
