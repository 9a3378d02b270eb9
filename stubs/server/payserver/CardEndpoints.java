/*
 * Stand-in for the payment server's bound-card service (part of the stub PayServer): each
 * order's user (order.<token>.user) holds the cards of user.<name>.cards; an unbind request takes
 * one of them away, or is refused for a card the user does not hold.
 */
package payserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CardEndpoints {

	private final PayServer server;
	private final Map<String, List<String>> cards = new HashMap<>();

	private CardEndpoints(PayServer server) {
		this.server = server;
	}

	public static void register(PayServer server) {
		CardEndpoints state = new CardEndpoints(server);
		server.endpoint("/securePay/unbindCard", state::unbind);
	}

	/** The bound card ids of the order's user, as kept since this server started. */
	List<String> cardsOf(String token) {
		String user = String.valueOf(server.get("order." + token + ".user"));
		return cards.computeIfAbsent(user, u -> new ArrayList<>(
				Arrays.asList(String.valueOf(server.get("user." + u + ".cards")).split(","))));
	}

	private Map<String, String> unbind(String token, Map<String, String> params) throws PayServer.Refusal {
		String bindId = params.get("bindid");
		if (!cardsOf(token).remove(bindId)) {
			throw new PayServer.Refusal("2001", "该银行卡未绑定或已解绑");
		}
		Map<String, String> record = new LinkedHashMap<>();
		record.put("bindid", bindId);
		record.put("unbind", "1");
		return record;
	}
}
