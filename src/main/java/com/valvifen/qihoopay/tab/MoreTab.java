/*
 * Lists every entry of the pay-mode map except MORE as a tappable text row whose tag is the mode
 * key; a tap hands that key to the activity's selectTab. setPayModes must run before init, since
 * init walks the map.
 */
package com.valvifen.qihoopay.tab;

import android.view.View;
import android.widget.TextView;

import com.valvifen.qihoopay.TabView;
import com.valvifen.qihoopay.page.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * More: the other pay modes as a list; a tap selects that mode's tab.
 */
public class MoreTab extends TabView {
    private LinkedHashMap payModes;

    public MoreTab(MainActivity activity) {
        super(activity, null, activity.orderModel);
    }

    public void setPayModes(LinkedHashMap payModes) {
        this.payModes = payModes;
    }

    @Override
    public void init() {
        newPage();
        // LinkedHashMap keeps insertion order, so the rows appear in the order the modes were put
        // into the map.
        for (Map.Entry<String, String> mode : (Set<Map.Entry<String, String>>) payModes.entrySet()) {
            if (!"MORE".equals(mode.getKey())) {
                TextView item = addText(mode.getValue());
                // The key kept in the tag is what onClick reads back.
                item.setTag(mode.getKey());
                item.setTextSize(18);
                item.setPadding(0, 20, 0, 20);
                item.setOnClickListener(this);
            }
        }
    }

    public void onClick(View v) {
        activity.selectTab((String) v.getTag());
    }
}
