package com.valvifen.qihoopay.util;

import android.app.Activity;

import com.lib.net.HttpCallback;
import com.valvifen.qihoopay.json.model.CreateOrderModel;
import com.valvifen.qihoopay.paymodel.PayRequest;
import com.valvifen.qihoopay.paymodel.SmsCodeRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the payment server whether the order is paid already, so that an order paid before does
 * not get paid twice; a signed answer goes to the listener.
 */
public class PayController implements HttpCallback {
	private final Activity activity;
	private final PayResultListener listener;
	private CreateOrderModel orderModel;

	public PayController(Activity activity, PayResultListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void start(CreateOrderModel orderModel) {
		this.orderModel = orderModel;
		PayRequest.build(activity, "https://api.payment.example/securePay/payState", new HashMap(),
				orderModel.token, orderModel.secKey, this).start();
	}

	public void onResult(int statusCode, JSONObject response) {
		Map record = SmsCodeRequest.record(response);
		if (record != null && PayUtils.verifySignature(record, orderModel.secKey)) {
			listener.onPayResult((String) record.get("paystate"));
		}
	}
}
