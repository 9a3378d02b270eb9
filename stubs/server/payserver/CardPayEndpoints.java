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

	public static void register(PayServer server) {
		CardPayEndpoints endpoints = new CardPayEndpoints(server);
		server.endpoint("/securePay/prepayOrder", endpoints::prepay);
		server.endpoint("/securePay/sendSmsCode", endpoints::sendSmsCode);
		server.endpoint("/securePay/confirmPayOrder", endpoints::confirm);
		server.endpoint("/securePay/tranQry", endpoints::query);
		server.endpoint("/securePay/checkAccNo", (token, params) -> endpoints.card(params.get("cardno"), "bank_code", "bank_name", "banktype",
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

	private Map<String, String> prepay(String token, Map<String, String> params) throws PayServer.Refusal {
		server.unpaid(token);
		boolean bound = "bindpay".equals(params.get("pay_type"));
		Trade trade = new Trade();
		trade.card = bound ? params.get("bindid") : params.get("cardno");
		Map<String, String> card = card(trade.card, "phone", "confirm", "page_type");
		if (!bound) {
			String fields = card.get("page_type").startsWith("credit") ? "realname,idno,validdate,cvv2,cardphone"
					: "realname,idno,cardphone";
			for (String field : fields.split(",")) {
				if (params.get(field) == null || params.get(field).isEmpty()) {
					throw new PayServer.Refusal("3002", "请填写完整的银行卡信息");
				}
			}
			if (!card.get("phone").equals(params.get("cardphone"))) {
				throw new PayServer.Refusal("3003", "手机号与银行预留手机号不一致");
			}
		}
		trade.confirm = card.get("confirm");
		trade.code = "IT" + System.nanoTime();
		trades.put(token, trade);
		boolean sms = "sms".equals(trade.confirm);
		boolean sent = sms && bound;
		if (sent) {
			newCode(token);
		}
		Map<String, String> record = new LinkedHashMap<>();
		record.put("inner_trade_code", trade.code);
		record.put("need_confirm_pay", "none".equals(trade.confirm) ? "N" : "Y");
		record.put("need_send_sms", sms ? "Y" : "N");
		record.put("has_send_sms", sent ? "Y" : "N");
		record.put("need_card_pwd", "pwd".equals(trade.confirm) ? "Y" : "N");
		record.put("smscodelen", "6");
		return record;
	}

	private Map<String, String> sendSmsCode(String token, Map<String, String> params) throws PayServer.Refusal {
		String mobile = params.get("mobile");
		if (mobile == null || mobile.isEmpty()) {
			throw new PayServer.Refusal("3007", "手机号不能为空");
		}
		newCode(token);
		Map<String, String> record = new LinkedHashMap<>();
		record.put("mobile", mobile);
		return record;
	}

	private Trade trade(String token, String code) throws PayServer.Refusal {
		Trade trade = trades.get(token);
		if (trade == null || (code != null && !trade.code.equals(code))) {
			throw new PayServer.Refusal("3004", "交易不存在");
		}
		return trade;
	}

	private Map<String, String> confirm(String token, Map<String, String> params) throws PayServer.Refusal {
		Trade trade = trade(token, params.get("inner_trade_code"));
		if ("sms".equals(trade.confirm) && !String.valueOf(codes.get(token)).equals(params.get("smscode"))) {
			throw new PayServer.Refusal("3005", "短信验证码错误");
		}
		if ("pwd".equals(trade.confirm) && !server.get("card." + trade.card + ".cardpwd").equals(params.get("cardpwd"))) {
			throw new PayServer.Refusal("3006", "银行卡密码错误");
		}
		trade.confirmed = true;
		Map<String, String> record = new LinkedHashMap<>();
		record.put("inner_trade_code", trade.code);
		record.put("status", "W");
		return record;
	}

	/** The card's statuses in turn (the last one repeats), once the payment is confirmed; S marks the order paid. */
	private Map<String, String> query(String token, Map<String, String> params) throws PayServer.Refusal {
		Trade trade = trade(token, null);
		if (!trade.confirmed && !"none".equals(trade.confirm)) {
			throw new PayServer.Refusal("3004", "交易不存在");
		}
		String statuses = server.get("card." + trade.card + ".status");
		Map<String, String> record = new LinkedHashMap<>();
		record.put("inner_trade_code", trade.code);
		record.put("status", String.valueOf(statuses.charAt(Math.min(trade.queries++, statuses.length() - 1))));
		if ("S".equals(record.get("status"))) {
			server.paid(token);
		}
		return record;
	}
}
