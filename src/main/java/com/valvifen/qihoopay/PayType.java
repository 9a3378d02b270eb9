package com.valvifen.qihoopay;

/**
 * The channel types the payment server names for a verified bank card: the card payment SDK, the
 * bank plugin, or Alipay.
 */
public class PayType {
	public static final String CARD = "CARD";
	public static final String PLUGIN = "PLUGIN";
	public static final String ALIPAY = "ALIPAY";
}
