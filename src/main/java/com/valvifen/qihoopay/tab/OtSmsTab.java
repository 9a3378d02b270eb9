package com.valvifen.qihoopay.tab;

import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.json.model.OrderInfo;
import com.valvifen.qihoopay.page.MainActivity;

/**
 * SMS by any phone: the phone bill of the number typed pays.
 */
public class OtSmsTab extends LcSmsTab {

    public OtSmsTab(MainActivity activity, OrderInfo orderInfo, CreateOrderModel orderModel) {
        super(activity, orderInfo, orderModel);
        mode = "OTSMS";
    }
}
