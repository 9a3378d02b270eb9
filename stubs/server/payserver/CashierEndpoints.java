/*
 * Stand-in for the payment server's cashier requests (part of the stub server, see PayServer):
 * whether the order is paid, card number checks and the orders of the card SDK, bank plugin and
 * Alipay, and the tabs' payments (Alipay, web pay, phone and game cards, SMS, Q-coin), checked
 * against paydata.properties. A payment that goes through here marks the order paid, spends the
 * phone or game card and draws the Q-coins from the order's balance.
 */
package payserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class CashierEndpoints {

	public static void register(PayServer server) {
		server.endpoint("/securePay/payState", (token, params) -> record("paystate",
				server.data.getProperty("order." + token + ".paystate", "W")));
		server.endpoint("/securePay/verifyBankcardNo", (token, params) -> {
			Map<String, String> card = card(server, params.get("cardno"));
			server.data.setProperty("order." + token + ".cardno", params.get("cardno"));
			return card;
		});
		server.endpoint("/securePay/cardPay", (token, params) -> record("paydata", "PP" + known(server, token, params)));
		server.endpoint("/securePay/pluginPay", (token, params) -> record("paydata", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp>"
				+ "<merchantOrderId>" + known(server, token, params) + "</merchantOrderId></upomp>"));
		server.endpoint("/securePay/alipayPay", (token, params) -> {
			known(server, token, params);
			return alipay(server, token);
		});
		server.endpoint("/securePay/pay", (token, params) -> pay(server, token, params));
	}

	/**
	 * The order's number, for a card the server knows (the number sent, else the one last verified
	 * for the order) on an order not paid yet; else a Refusal.
	 */
	private static String known(PayServer server, String token, Map<String, String> params) throws PayServer.Refusal {
		server.unpaid(token);
		card(server, params.getOrDefault("cardno", server.get("order." + token + ".cardno")));
		return server.get("order." + token + ".orderno");
	}

	/** What the server keeps of a card number (cardno.<number>.*), or Refusal 2001 for one it does not know. */
	private static Map<String, String> card(PayServer server, String number) throws PayServer.Refusal {
		Map<String, String> card = fields(server, "cardno." + number + ".");
		if (card.isEmpty()) {
			throw new PayServer.Refusal("2001", "暂不支持该银行卡");
		}
		return card;
	}

	private static Map<String, String> pay(PayServer server, String token, Map<String, String> params) throws PayServer.Refusal {
		String mode = params.get("pay_mode");
		server.unpaid(token);
		if ("ZFBWAP".equals(mode)) {
			return record("paydata", server.url() + "/wap/pay?token=" + token);
		} else if (mode.startsWith("ZFB")) {
			return alipay(server, token);
		} else if ("MPCARD".equals(mode) || "JNCARD".equals(mode)) {
			if (!params.get("cardpwd").equals(server.get("paycard." + mode + "." + params.get("cardno")))) {
				throw new PayServer.Refusal("3001", "卡号或卡密码错误");
			}
			server.data.remove("paycard." + mode + "." + params.get("cardno"));
		} else if (mode.endsWith("SMS")) {
			if (!params.get("mobile").matches("1\\d{10}")) {
				throw new PayServer.Refusal("3003", "手机号码有误");
			}
		} else if ("QCOIN".equals(mode)) {
			if (!params.get("paypwd").equals(server.get("user." + server.get("order." + token + ".logname") + ".paypwd"))) {
				throw new PayServer.Refusal("3002", "支付密码错误");
			}
			server.draw("order." + token + ".qcoin", token);
		}
		server.paid(token);
		return record("pay_mode", mode);
	}

	private static Map<String, String> alipay(PayServer server, String token) {
		return record("paydata", "out_trade_no=\"" + server.get("order." + token + ".orderno") + "\"&total_fee=\""
				+ server.get("order." + token + ".amount") + "\"");
	}

	private static Map<String, String> fields(PayServer server, String prefix) {
		Map<String, String> record = new LinkedHashMap<>();
		for (String name : server.data.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				record.put(name.substring(prefix.length()), server.get(name));
			}
		}
		return record;
	}

	private static Map<String, String> record(String key, String value) {
		Map<String, String> record = new LinkedHashMap<>();
		record.put(key, value);
		return record;
	}
}
