/*
 * Shows one phone-number field and a pay button, and sends the typed number as "mobile" under the
 * pay mode in mode. Under its own mode, LCSMS, the field starts with the user's bound phone; a
 * subclass that sets another mode, such as OTSMS, gets an empty field.
 */
package com.valvifen.qihoopay.tab;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.TabView;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.json.model.OrderInfo;
import com.valvifen.qihoopay.page.MainActivity;
import com.valvifen.qihoopay.page.TabPayCallback;

import java.util.HashMap;

/**
 * SMS: the phone bill of the user's bound phone pays; the number can be changed.
 */
public class LcSmsTab extends TabView {
    protected String mode = "LCSMS";
    protected EditText mobileText;

    public LcSmsTab(MainActivity activity, OrderInfo orderInfo, CreateOrderModel orderModel) {
        super(activity, orderInfo, orderModel);
    }

    @Override
    public void init() {
        newPage();
        mobileText = addField(R.string.mobile_hint, InputType.TYPE_CLASS_PHONE);
        if ("LCSMS".equals(mode)) {
            mobileText.setText(orderInfo.userModel.bindPhone);
        }
        addButton(R.string.pay_button);
    }

    public void onClick(View v) {
        if (filled(mobileText)) {
            HashMap params = new HashMap();
            params.put("mobile", mobileText.getText().toString());
            // The SMS tabs pass false to TabPayCallback, while the card tabs pass true.
            pay(activity, mode, params, new TabPayCallback(activity, false));
        }
    }
}
