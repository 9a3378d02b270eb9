package com.valvifen.qihoopay.util;

/**
 * Hears the order's pay state as the payment server knows it when the cashier starts: S paid,
 * anything else not yet.
 */
public interface PayResultListener {
	void onPayResult(String payState);
}
