package com.valvifen.qihoopay.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.TabView;
import com.valvifen.qihoopay.customview.ToastMaker;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.json.model.OrderInfo;
import com.valvifen.qihoopay.page.MainActivity;
import com.valvifen.qihoopay.page.PassWordPage;

/**
 * Q-coin: the balance; paying asks for the pay password, or opens the password page to set one
 * where none is set.
 */
public class QCoinTab extends TabView {

    public QCoinTab(MainActivity activity, OrderInfo orderInfo, CreateOrderModel orderModel) {
        super(activity, orderInfo, orderModel);
    }

    @Override
    public void init() {
        newPage();
        addText(activity.getString(R.string.qcoin_balance, orderInfo.qcoin.balance));
        addButton(R.string.pay_button);
    }

    public void onClick(View v) {
        activity.currentPayMode = "QCOIN";
        if ("Y".equals(orderInfo.qcoin.hasPayPwd)) {
            activity.pwdDialog.clear();
            activity.showDialog(activity.pwdDialog);
        } else {
            Bundle args = new Bundle();
            args.putParcelable("usermode", orderInfo.userModel);
            args.putParcelable("qcoinmode", orderInfo.qcoin);
            activity.startPage(PassWordPage.class, args, orderModel);
        }
    }

    /** The password page left without a password set. */
    public void onPwdInvalid() {
        ToastMaker.makeText(activity, R.string.qcoin_pwd_invalid, Toast.LENGTH_SHORT).show();
    }

    /** The password page set the password, but its payment failed: the next pay asks for it. */
    public void onPayFailed() {
        orderInfo.qcoin.hasPayPwd = "Y";
        ToastMaker.makeText(activity, R.string.qcoin_setok_payfail, Toast.LENGTH_SHORT).show();
    }
}
