package com.valvifen.qihoopay;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.customview.ToastMaker;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.json.model.OrderInfo;
import com.valvifen.qihoopay.page.MainActivity;
import com.valvifen.qihoopay.paymodel.PayRequest;
import com.valvifen.qihoopay.util.PayUtils;

import java.util.Map;

/**
 * The page of one pay mode's tab on the cashier: init builds it, getView hands it to the tab
 * pager. The page's pay button comes to onClick.
 */
public abstract class TabView implements View.OnClickListener {
	protected final MainActivity activity;
	protected final OrderInfo orderInfo;
	protected final CreateOrderModel orderModel;
	protected LinearLayout view;

	public TabView(MainActivity activity, OrderInfo orderInfo, CreateOrderModel orderModel) {
		this.activity = activity;
		this.orderInfo = orderInfo;
		this.orderModel = orderModel;
	}

	public abstract void init();

	public View getView() {
		return view;
	}

	/** A new page, with the order's amount and product on top. */
	protected LinearLayout newPage() {
		view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		int padding = PayUtils.dip2px(activity, 15.0f);
		view.setPadding(padding, padding, padding, padding);
		if (orderInfo != null) {
			addText(activity.getString(R.string.qihoopay_pan_order_amount_title) + orderInfo.userModel.amount);
			addText(activity.getString(R.string.qihoopay_pan_order_product_title) + orderInfo.userModel.productName);
		}
		return view;
	}

	protected TextView addText(String text) {
		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(activity.getResources().getColor(R.color.qihoopay_textlabelcolor));
		view.addView(textView);
		return textView;
	}

	protected EditText addField(int hint, int inputType) {
		EditText field = new EditText(activity);
		field.setHint(hint);
		field.setInputType(inputType);
		view.addView(field);
		return field;
	}

	protected Button addButton(int text) {
		Button button = new Button(activity);
		button.setText(text);
		button.setTextColor(activity.getResources().getColor(R.color.white));
		button.setBackgroundResource(R.drawable.btn_ok_bg);
		button.setOnClickListener(this);
		view.addView(button);
		return button;
	}

	/** False, with a toast, when one of the fields is empty. */
	protected boolean filled(EditText... fields) {
		for (EditText field : fields) {
			if (TextUtils.isEmpty(field.getText())) {
				ToastMaker.makeText(activity, R.string.pay_input_empty, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/** Asks the payment server to pay the order by mode with params; the answer goes to callback. */
	public static void pay(MainActivity activity, String mode, Map params, HttpCallback callback) {
		activity.currentPayMode = mode;
		params.put("pay_mode", mode);
		activity.showDialogLayer();
		PayRequest.build(activity, "https://api.payment.example/securePay/pay", params, activity.orderModel.token,
				activity.orderModel.secKey, callback).start();
	}
}
