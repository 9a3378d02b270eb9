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

	public static void register(PayServer s) {
		s.endpoint("/securePay/payState", (token, p) -> record("paystate",
				s.data.getProperty("order." + token + ".paystate", "W")));
		s.endpoint("/securePay/verifyBankcardNo", (token, p) -> {
			Map<String, String> card = card(s, p.get("cardno"));
			s.data.setProperty("order." + token + ".cardno", p.get("cardno"));
			return card;
		});
		s.endpoint("/securePay/cardPay", (token, p) -> record("paydata", "PP" + known(s, token, p)));
		s.endpoint("/securePay/pluginPay", (token, p) -> record("paydata", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp>"
				+ "<merchantOrderId>" + known(s, token, p) + "</merchantOrderId></upomp>"));
		s.endpoint("/securePay/alipayPay", (token, p) -> {
			known(s, token, p);
			return alipay(s, token);
		});
		s.endpoint("/securePay/pay", (token, p) -> pay(s, token, p));
	}

	/**
	 * The order's number, for a card the server knows (the number sent, else the one last verified
	 * for the order) on an order not paid yet; else a Refusal.
	 */
	private static String known(PayServer s, String token, Map<String, String> p) throws PayServer.Refusal {
		s.unpaid(token);
		card(s, p.getOrDefault("cardno", s.get("order." + token + ".cardno")));
		return s.get("order." + token + ".orderno");
	}

	/** What the server keeps of a card number (cardno.<number>.*), or Refusal 2001 for one it does not know. */
	private static Map<String, String> card(PayServer s, String number) throws PayServer.Refusal {
		Map<String, String> card = fields(s, "cardno." + number + ".");
		if (card.isEmpty()) {
			throw new PayServer.Refusal("2001", "暂不支持该银行卡");
		}
		return card;
	}

	private static Map<String, String> pay(PayServer s, String token, Map<String, String> p) throws PayServer.Refusal {
		String mode = p.get("pay_mode");
		s.unpaid(token);
		if ("ZFBWAP".equals(mode)) {
			return record("paydata", s.url() + "/wap/pay?token=" + token);
		} else if (mode.startsWith("ZFB")) {
			return alipay(s, token);
		} else if ("MPCARD".equals(mode) || "JNCARD".equals(mode)) {
			if (!p.get("cardpwd").equals(s.get("paycard." + mode + "." + p.get("cardno")))) {
				throw new PayServer.Refusal("3001", "卡号或卡密码错误");
			}
			s.data.remove("paycard." + mode + "." + p.get("cardno"));
		} else if (mode.endsWith("SMS")) {
			if (!p.get("mobile").matches("1\\d{10}")) {
				throw new PayServer.Refusal("3003", "手机号码有误");
			}
		} else if ("QCOIN".equals(mode)) {
			if (!p.get("paypwd").equals(s.get("user." + s.get("order." + token + ".logname") + ".paypwd"))) {
				throw new PayServer.Refusal("3002", "支付密码错误");
			}
			s.draw("order." + token + ".qcoin", token);
		}
		s.paid(token);
		return record("pay_mode", mode);
	}

	private static Map<String, String> alipay(PayServer s, String token) {
		return record("paydata", "out_trade_no=\"" + s.get("order." + token + ".orderno") + "\"&total_fee=\""
				+ s.get("order." + token + ".amount") + "\"");
	}

	private static Map<String, String> fields(PayServer s, String prefix) {
		Map<String, String> record = new LinkedHashMap<>();
		for (String name : s.data.stringPropertyNames()) {
			if (name.startsWith(prefix)) {
				record.put(name.substring(prefix.length()), s.get(name));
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
