package com.valvifen.qihoopay;

import java.util.LinkedHashMap;

/**
 * Every pay mode the cashier has a tab for, to the tab's title. Modes the server offers that are
 * not here are left out.
 */
public class PayModeRegistry {
	private static final LinkedHashMap modes = new LinkedHashMap();

	static {
		modes.put("BANKCARD", "银行卡");
		modes.put("ZFB", "支付宝");
		modes.put("ZFBTOTAL", "支付宝");
		modes.put("ZFBWAP", "支付宝网页");
		modes.put("MPCARD", "充值卡");
		modes.put("LCSMS", "短信");
		modes.put("OTSMS", "短信");
		modes.put("JNCARD", "游戏卡");
		modes.put("QCOIN", "Q币");
		modes.put("MORE", "更多");
	}

	public static LinkedHashMap getModes() {
		return modes;
	}
}
