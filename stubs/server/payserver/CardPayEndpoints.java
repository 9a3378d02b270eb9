/*
 * Stand-in for the payment server's bank card payment (part of the stub PayServer): prepayOrder
 * for a bound card (bindpay) or a new one (unbindpay), the SMS code request, confirmPayOrder,
 * tranQry and checkAccNo, on the card.<card number or bindid>.* lines of paydata.properties.
 */
package payserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CardPayEndpoints {

	/** The last SMS code sent for each order token, as the phone receives it. */
	public static final Map<String, String> codes = new ConcurrentHashMap<>();

	/** The order's payment in course. */
	static class Trade {
		String code;
		String card;
		String confirm;
		boolean confirmed;
		int queries;
	}

	private final PayServer server;
	private final Map<String, Trade> trades = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private CardPayEndpoints(PayServer server) {
		this.server = server;
	}

	public static void register(PayServer s) {
		CardPayEndpoints c = new CardPayEndpoints(s);
		s.endpoint("/securePay/prepayOrder", c::prepay);
		s.endpoint("/securePay/sendSmsCode", c::sendSmsCode);
		s.endpoint("/securePay/confirmPayOrder", c::confirm);
		s.endpoint("/securePay/tranQry", c::query);
		s.endpoint("/securePay/checkAccNo", (token, p) -> c.card(p.get("cardno"), "bank_code", "bank_name", "banktype",
				"cardtype", "page_type", "channel_type", "bank_logo_url"));
	}

	/** The named fields of a card, or Refusal 3001 for a card the server does not know. */
	private Map<String, String> card(String id, String... names) throws PayServer.Refusal {
		if (server.get("card." + id + ".bank_code") == null) {
			throw new PayServer.Refusal("3001", "暂不支持该银行卡");
		}
		Map<String, String> record = new LinkedHashMap<>();
		for (String name : names) {
			record.put(name, server.get("card." + id + "." + name));
		}
		return record;
	}

	private String newCode(String token) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(token, code);
		return code;
	}

	private Map<String, String> prepay(String token, Map<String, String> p) throws PayServer.Refusal {
		server.unpaid(token);
		boolean bound = "bindpay".equals(p.get("pay_type"));
		Trade t = new Trade();
		t.card = bound ? p.get("bindid") : p.get("cardno");
		Map<String, String> card = card(t.card, "phone", "confirm", "page_type");
		if (!bound) {
			String fields = card.get("page_type").startsWith("credit") ? "realname,idno,validdate,cvv2,cardphone"
					: "realname,idno,cardphone";
			for (String field : fields.split(",")) {
				if (p.get(field) == null || p.get(field).isEmpty()) {
					throw new PayServer.Refusal("3002", "请填写完整的银行卡信息");
				}
			}
			if (!card.get("phone").equals(p.get("cardphone"))) {
				throw new PayServer.Refusal("3003", "手机号与银行预留手机号不一致");
			}
		}
		t.confirm = card.get("confirm");
		t.code = "IT" + System.nanoTime();
		trades.put(token, t);
		boolean sms = "sms".equals(t.confirm);
		boolean sent = sms && bound;
		if (sent) {
			newCode(token);
		}
		Map<String, String> record = new LinkedHashMap<>();
		record.put("inner_trade_code", t.code);
		record.put("need_confirm_pay", "none".equals(t.confirm) ? "N" : "Y");
		record.put("need_send_sms", sms ? "Y" : "N");
		record.put("has_send_sms", sent ? "Y" : "N");
		record.put("need_card_pwd", "pwd".equals(t.confirm) ? "Y" : "N");
		record.put("smscodelen", "6");
		return record;
	}

	private Map<String, String> sendSmsCode(String token, Map<String, String> p) throws PayServer.Refusal {
		String mobile = p.get("mobile");
		if (mobile == null || mobile.isEmpty()) {
			throw new PayServer.Refusal("3007", "手机号不能为空");
		}
		newCode(token);
		Map<String, String> record = new LinkedHashMap<>();
		record.put("mobile", mobile);
		return record;
	}

	private Trade trade(String token, String code) throws PayServer.Refusal {
		Trade t = trades.get(token);
		if (t == null || (code != null && !t.code.equals(code))) {
			throw new PayServer.Refusal("3004", "交易不存在");
		}
		return t;
	}

	private Map<String, String> confirm(String token, Map<String, String> p) throws PayServer.Refusal {
		Trade t = trade(token, p.get("inner_trade_code"));
		if ("sms".equals(t.confirm) && !String.valueOf(codes.get(token)).equals(p.get("smscode"))) {
			throw new PayServer.Refusal("3005", "短信验证码错误");
		}
		if ("pwd".equals(t.confirm) && !server.get("card." + t.card + ".cardpwd").equals(p.get("cardpwd"))) {
			throw new PayServer.Refusal("3006", "银行卡密码错误");
		}
		t.confirmed = true;
		Map<String, String> record = new LinkedHashMap<>();
		record.put("inner_trade_code", t.code);
		record.put("status", "W");
		return record;
	}

	/** The card's statuses in turn (the last one repeats), once the payment is confirmed; S marks the order paid. */
	private Map<String, String> query(String token, Map<String, String> p) throws PayServer.Refusal {
		Trade t = trade(token, null);
		if (!t.confirmed && !"none".equals(t.confirm)) {
			throw new PayServer.Refusal("3004", "交易不存在");
		}
		String statuses = server.get("card." + t.card + ".status");
		Map<String, String> record = new LinkedHashMap<>();
		record.put("inner_trade_code", t.code);
		record.put("status", String.valueOf(statuses.charAt(Math.min(t.queries++, statuses.length() - 1))));
		if ("S".equals(record.get("status"))) {
			server.paid(token);
		}
		return record;
	}
}
