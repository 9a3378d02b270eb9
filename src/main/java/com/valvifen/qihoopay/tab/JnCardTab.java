/*
 * Builds a card number field, a card password field and a pay button, and on pay sends both values
 * under the pay mode in mode through the shared pay call with a TabPayCallback. Subclasses reuse
 * addCardFields and cardParams and change mode, as MpCardTab does.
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
 * Game card: its number and password, checked by the payment server.
 */
public class JnCardTab extends TabView {
    /**
     * Sent as the pay mode; a subclass overwrites it in its constructor, after this initializer
     * has run.
     */
    protected String mode = "JNCARD";
    protected EditText cardNoText;
    protected EditText cardPwdText;

    public JnCardTab(MainActivity activity, OrderInfo orderInfo, CreateOrderModel orderModel) {
        super(activity, orderInfo, orderModel);
    }

    @Override
    public void init() {
        newPage();
        addCardFields();
    }

    protected void addCardFields() {
        cardNoText = addField(R.string.card_no_hint, InputType.TYPE_CLASS_NUMBER);
        cardPwdText = addField(R.string.card_pwd_hint, InputType.TYPE_CLASS_NUMBER);
        addButton(R.string.pay_button);
    }

    /**
     * A fresh map on each call, so a caller may add its own keys, such as the operator, without
     * affecting later payments.
     */
    protected HashMap cardParams() {
        HashMap params = new HashMap();
        params.put("cardno", cardNoText.getText().toString());
        params.put("cardpwd", cardPwdText.getText().toString());
        return params;
    }

    public void onClick(View v) {
        // Nothing is sent unless both fields pass filled.
        if (filled(cardNoText, cardPwdText)) {
            pay(activity, mode, cardParams(), new TabPayCallback(activity, true));
        }
    }
}
