/*
 * Shows the outcome of a payment using the extras of the intent that launched it. onCreate
 * inflates the layout, binds the views, fills them from a parcelable model under "result_model"
 * and an "iscard" flag, and then attaches the confirm listener. The order number, amount and
 * product name rows appear only when the model's string for them is non-empty. Card mode swaps the
 * title and icon and reveals the card hint views. The back key and finishWithResult close the page
 * and report 200 in card mode or 100 otherwise, so showResult must have set isCard before either
 * runs.
 */
package com.valvifen.qihoopay.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvifen.qihoopay.R;
import com.valvifen.qihoopay.RootActivity;
import com.valvifen.qihoopay.json.model.UserModel;

/**
 * 显示支付结果的Activity
 */
public class ResultPage extends RootActivity {

    private static final String TAG = ResultPage.class.getSimpleName();

    private ImageView iconView;          // 图标

    private TextView  titleView;         // 标题

    private TextView  orderNoView;       // 订单号

    private TextView  amountView;        // 金额

    private TextView  productView;       // 商品名称

    private ImageView cardIconView;      // 进卡中的小图标

    private TextView  cardHintView;      // 进卡中的提示文字

    private Button    confirmButton;     // 确定按钮

    /**
     * Set from the "iscard" extra in showResult and read by finishWithResult to pick the result
     * code; it stays false if the extra is absent.
     */
    private boolean   isCard;            // 是否是进卡

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_result);

        initViews();

        // initViews has to run first, because showResult writes into view fields that are null
        // until initViews assigns them.
        showResult(getIntent().getExtras());

        confirmButton.setOnClickListener(new ResultConfirmListener(this));

    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // The back key is consumed and closes the page with a result; returning false for other
        // keys leaves them to the caller.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finishWithResult();
            return true;
        } else {
            return false;
        }
    }

    /*
     * 初始化组件
     */
    private void initViews() {

        iconView = (ImageView) findViewById(R.id.iconView);
        titleView = (TextView) findViewById(R.id.titleView);
        orderNoView = (TextView) findViewById(R.id.tv_order_no);
        amountView = (TextView) findViewById(R.id.tv_pay_amount);
        productView = (TextView) findViewById(R.id.tv_product_name);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        cardIconView = (ImageView) findViewById(R.id.cardIcon);
        cardHintView = (TextView) findViewById(R.id.cardHint);
    }

    /*
     * 显示请求结果
     */
    private void showResult(Bundle extras) {

        UserModel userModel = extras.getParcelable("result_model");

        isCard = extras.getBoolean("iscard");
        // Card mode replaces the layout's default title and icon and shows the card hint views;
        // without the flag, the layout's defaults stay as they are.
        if (isCard) {
            titleView.setText(R.string.qihoopay_result_sms_card_title);
            iconView.setImageResource(R.drawable.qihoopay_result_succeed);

            cardIconView.setVisibility(View.VISIBLE);
            cardHintView.setVisibility(View.VISIBLE);
        }

        // Each detail row is revealed only for a non-empty value and is prefixed with its
        // localized label; for example, an orderNo of "123" displays the order label followed by
        // "123".
        if (!TextUtils.isEmpty(userModel.orderNo)) {
            orderNoView.setVisibility(View.VISIBLE);
            orderNoView.setText(getResources().getString(R.string.qihoopay_main_order_detail_order_title)
                    + userModel.orderNo);
        }

        if (!TextUtils.isEmpty(userModel.amount)) {
            amountView.setVisibility(View.VISIBLE);
            amountView.setText(getResources().getString(R.string.qihoopay_pan_order_amount_title) + userModel.amount);
        }

        if (!TextUtils.isEmpty(userModel.productName)) {
            productView.setVisibility(View.VISIBLE);
            productView.setText(getResources().getString(R.string.qihoopay_pan_order_product_title) + userModel.productName);
        }

        // The button text is overridden only when the model supplies one; otherwise the layout's
        // label is kept.
        if (!TextUtils.isEmpty(userModel.buttonText)) {
            confirmButton.setText(userModel.buttonText);
        }
    }

    /**
     * Maps isCard to a result code, true to 200 and false to 100, before the activity finishes.
     */
    final void finishWithResult() {

        if (isCard) {
            exitWithResult(200);
        } else {
            exitWithResult(100);
        }

        finish();
    }

}
