/*
 * Extends the game card tab with a title row and one radio button per operator in OPERATORS, each
 * labelled and given an icon from the activity's pay mode info, above the inherited card fields.
 * On pay, the first checked operator decides: with both fields filled, the card parameters plus
 * that operator code go out under MPCARD; with no operator checked, a toast asks for input and
 * nothing is sent.
 */
package com.valvifen.qihoopay.tab;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.customview.ToastMaker;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.json.model.OrderInfo;
import com.valvifen.qihoopay.page.MainActivity;
import com.valvifen.qihoopay.page.PayModeInfo;
import com.valvifen.qihoopay.page.TabPayCallback;

import java.util.HashMap;

/**
 * Phone card: the card's operator, then its number and password, checked by the payment server.
 */
public class MpCardTab extends JnCardTab {
    /**
     * Operator codes sent as "operator"; operatorButtons uses the same index, so the two arrays
     * share length and order.
     */
    private static final String[] OPERATORS = { "YD", "LT", "DX" };
    private final RadioButton[] operatorButtons = new RadioButton[OPERATORS.length];

    public MpCardTab(MainActivity activity, OrderInfo orderInfo, CreateOrderModel orderModel) {
        super(activity, orderInfo, orderModel);
        // Overwrites the inherited JNCARD mode once the superclass constructor has run.
        mode = "MPCARD";
    }

    @Override
    public void init() {
        newPage();
        // getPayModeInfo(null) supplies the heading, while each operator code supplies its own
        // button below.
        addText(activity.getPayModeInfo(null).title);
        RadioGroup group = new RadioGroup(activity);
        for (int i = 0; i < OPERATORS.length; i++) {
            PayModeInfo info = activity.getPayModeInfo(OPERATORS[i]);
            operatorButtons[i] = new RadioButton(activity);
            operatorButtons[i].setText(info.title);
            // Puts the operator's icon to the right of its label.
            operatorButtons[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, info.iconRes, 0);
            group.addView(operatorButtons[i]);
        }
        view.addView(group);
        addCardFields();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < OPERATORS.length; i++) {
            if (operatorButtons[i].isChecked()) {
                if (filled(cardNoText, cardPwdText)) {
                    HashMap params = cardParams();
                    params.put("operator", OPERATORS[i]);
                    pay(activity, mode, params, new TabPayCallback(activity, true));
                }
                // Returns after the checked operator even when the fields are empty, so the toast
                // below shows only when no operator is checked; filled handles empty fields.
                return;
            }
        }
        ToastMaker.makeText(activity, R.string.pay_input_empty, Toast.LENGTH_SHORT).show();
    }
}
