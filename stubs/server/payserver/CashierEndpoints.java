/*
 * Stand-in for the payment server's cashier requests (part of the stub server, see PayServer):
 * whether the order is paid, card number checks and the orders of the card SDK, bank plugin and
 * Alipay, and the tabs' payments (Alipay, web pay, phone and game cards, SMS, Q-coin), checked
 * against paydata.properties.
 */
package payserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class CashierEndpoints {

	public static void register(PayServer s) {
		s.endpoint("/securePay/payState", (token, p) -> record("paystate",
				s.data.getProperty("order." + token + ".paystate", "W")));
		s.endpoint("/securePay/verifyBankcardNo", (token, p) -> {
			Map<String, String> card = fields(s, "cardno." + p.get("cardno") + ".");
			if (card.isEmpty()) {
				throw new PayServer.Refusal("2001", "暂不支持该银行卡");
			}
			return card;
		});
		s.endpoint("/securePay/cardPay", (token, p) -> record("paydata", "PP" + s.get("order." + token + ".orderno")));
		s.endpoint("/securePay/pluginPay", (token, p) -> record("paydata", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp>"
				+ "<merchantOrderId>" + s.get("order." + token + ".orderno") + "</merchantOrderId></upomp>"));
		s.endpoint("/securePay/alipayPay", (token, p) -> alipay(s, token));
		s.endpoint("/securePay/pay", (token, p) -> pay(s, token, p));
	}

	private static Map<String, String> pay(PayServer s, String token, Map<String, String> p) throws PayServer.Refusal {
		String mode = p.get("pay_mode");
		if ("ZFBWAP".equals(mode)) {
			return record("paydata", s.url() + "/wap/pay?token=" + token);
		} else if (mode.startsWith("ZFB")) {
			return alipay(s, token);
		} else if ("MPCARD".equals(mode) || "JNCARD".equals(mode)) {
			if (!p.get("cardpwd").equals(s.get("paycard." + mode + "." + p.get("cardno")))) {
				throw new PayServer.Refusal("3001", "卡号或卡密码错误");
			}
		} else if (mode.endsWith("SMS")) {
			if (!p.get("mobile").matches("1\\d{10}")) {
				throw new PayServer.Refusal("3003", "手机号码有误");
			}
		} else if ("QCOIN".equals(mode)) {
			if (!p.get("paypwd").equals(s.get("user." + s.get("order." + token + ".logname") + ".paypwd"))) {
				throw new PayServer.Refusal("3002", "支付密码错误");
			}
		}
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
