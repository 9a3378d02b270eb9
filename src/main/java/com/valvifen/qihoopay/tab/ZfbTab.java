/*
 * Shows only a pay button and sends an empty parameter map under the Alipay mode given at
 * construction. ZFBWAP hands the answer to WapPayCallback; any other mode, such as ZFB or
 * ZFBTOTAL, goes to LocalPayTaskCallback, which also receives the mode.
 */
package com.valvifen.qihoopay.tab;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.TabView;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.json.model.OrderInfo;
import com.valvifen.qihoopay.page.LocalPayTaskCallback;
import com.valvifen.qihoopay.page.MainActivity;
import com.valvifen.qihoopay.page.WapPayCallback;

import android.view.View;

import java.util.HashMap;

/**
 * Alipay: ZFB and ZFBTOTAL pay in the Alipay app, ZFBWAP on Alipay's web page.
 */
public class ZfbTab extends TabView {
    /**
     * Fixed for each tab instance, so this one class serves every Alipay mode.
     */
    private final String mode;

    public ZfbTab(MainActivity activity, OrderInfo orderInfo, CreateOrderModel orderModel, String mode) {
        super(activity, orderInfo, orderModel);
        this.mode = mode;
    }

    @Override
    public void init() {
        newPage();
        addButton(R.string.pay_button);
    }

    public void onClick(View v) {
        if ("ZFBWAP".equals(mode)) {
            pay(activity, mode, new HashMap(), new WapPayCallback(activity));
        } else {
            pay(activity, mode, new HashMap(), new LocalPayTaskCallback(activity, mode));
        }
    }
}
