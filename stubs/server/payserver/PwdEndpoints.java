/*
 * Stand-in for the payment server's Q-coin pay password (part of the stub PayServer): setting the
 * password (with the login password, or the code sent by SMS or mail), mailing the code, and the
 * Q-coin payment with the password, for the user.<name>.* an order.<token>.user names.
 */
package payserver;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PwdEndpoints {

	private final PayServer server;
	private final Map<String, String> payPwds = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	private PwdEndpoints(PayServer server) {
		this.server = server;
	}

	public static void register(PayServer server) {
		PwdEndpoints endpoints = new PwdEndpoints(server);
		server.endpoint("/securePay/setPayPwd", endpoints::setPayPwd);
		server.endpoint("/securePay/sendPwdMail", endpoints::sendMail);
		server.endpoint("/securePay/qcoinPay", endpoints::pay);
	}

	private String user(String token) {
		return server.get("order." + token + ".user");
	}

	private Map<String, String> setPayPwd(String token, Map<String, String> params) throws PayServer.Refusal {
		String user = user(token);
		String payPwd = params.get("paypwd");
		if (payPwd == null || payPwd.isEmpty() || !payPwd.equals(params.get("repaypwd"))) {
			throw new PayServer.Refusal("4001", "两次输入的支付密码不一致");
		}
		if (params.containsKey("logpwd") && !params.get("logpwd").equals(server.get("user." + user + ".logpwd"))) {
			throw new PayServer.Refusal("4002", "登录密码错误");
		}
		if (!String.valueOf(CardPayEndpoints.codes.get(token)).equals(params.get("verifycode"))) {
			throw new PayServer.Refusal("4003", "验证码错误");
		}
		payPwds.put(user, payPwd);
		Map<String, String> record = new LinkedHashMap<>();
		record.put("user", user);
		return record;
	}

	private Map<String, String> sendMail(String token, Map<String, String> params) throws PayServer.Refusal {
		String mail = server.get("user." + user(token) + ".mail");
		if (mail == null) {
			throw new PayServer.Refusal("4004", "未绑定邮箱");
		}
		CardPayEndpoints.codes.put(token, String.format("%06d", random.nextInt(1000000)));
		Map<String, String> record = new LinkedHashMap<>();
		record.put("mail", mail.replaceAll("(?<=.).(?=[^@]*@)", "*"));
		return record;
	}

	/** Pays the order, unpaid yet, with the user's Q-coins: the pay password set, and enough of them. */
	private Map<String, String> pay(String token, Map<String, String> params) throws PayServer.Refusal {
		String user = user(token);
		server.unpaid(token);
		if (!String.valueOf(payPwds.get(user)).equals(params.get("paypwd"))) {
			throw new PayServer.Refusal("4005", "支付密码错误");
		}
		String balance = server.draw("user." + user + ".qcoin", token);
		server.paid(token);
		Map<String, String> record = new LinkedHashMap<>();
		record.put("status", "S");
		record.put("balance", balance);
		return record;
	}
}
