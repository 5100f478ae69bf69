package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;

/**
 * Replacement of the dialer's VoIP REST API (com.welvemex.http Client and Bill), which can't be had: a small working
 * server on 127.0.0.1 keeping its data in memory, starting from stubs/server/data/voip.json (a developer account,
 * the clients with their balance and phone, recharge cards, call records).
 * POST /20141029/accounts/{accountSid}/{clientList|cardRecharge|alipayCharge|call/cdrMonth}?sig=&timestamp= with a
 * raw JSON body; sig = MD5(accountSid + authToken + timestamp). An unknown account or a wrong signature is refused
 * with {"error":...} and no result; otherwise {"result":{"respCode":"00000",...}}, or another respCode with respDesc.
 * A call record charges the client's balance by the started minute; CallBackServer bills the same clients.
 * The base URL is the system property `welvemex.rest.url`, which start() sets.
 */
public final class VoipRestServer implements HttpHandler {

	public static final String PROPERTY = "welvemex.rest.url";
	static final String OK = "00000";

	private static VoipRestServer instance;

	final HttpServer http;
	final JSONArray accounts, clients, cards, cdrs, orders = new JSONArray();
	final BigDecimal rate;

	/** Starts the server once on the port of the setting (or a free one), and points the setting at it. */
	public static synchronized VoipRestServer start() throws IOException {
		if (instance == null) {
			instance = new VoipRestServer(URI.create(System.getProperty(PROPERTY, "http://127.0.0.1:0")).getPort());
			System.setProperty(PROPERTY, "http://127.0.0.1:" + instance.http.getAddress().getPort());
		}
		return instance;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("VoIP REST API on " + start().http.getAddress());
	}

	VoipRestServer(int port) throws IOException {
		InputStream in = VoipRestServer.class.getResourceAsStream("/voip.json");
		JSONObject seed = JSON.parseObject(new String(CourierServer.read(in), "UTF-8"));
		in.close();
		accounts = seed.getJSONArray("accounts");
		clients = seed.getJSONArray("clients");
		cards = seed.getJSONArray("cards");
		cdrs = seed.getJSONArray("cdr");
		rate = seed.getBigDecimal("ratePerMinute");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", Math.max(port, 0)), 0);
		http.createContext("/", this);
		http.start();
	}

	// ---- Java API for tests and runs: what the operator and the phone network do ----

	public synchronized JSONObject client(String clientNumber) {
		return CourierServer.find(clients, "clientNumber", clientNumber);
	}

	/** The client whose phone is `mobile`, when this server runs: CallBackServer bills it. */
	static synchronized JSONObject clientByPhone(String mobile) {
		return instance == null ? null : CourierServer.find(instance.clients, "mobile", mobile);
	}

	/** A call of the client ended: its record (startTime "yyyy-MM-dd HH:mm:ss") and fee, taken from the balance. */
	public synchronized JSONObject addCall(String clientNumber, String called, String startTime, int seconds) {
		JSONObject client = client(clientNumber);
		BigDecimal fee = rate.multiply(BigDecimal.valueOf((seconds + 59) / 60));
		client.put("balance", money(new BigDecimal(client.getString("balance")).subtract(fee)));
		JSONObject cdr = CourierServer.obj("clientNumber", clientNumber, "called", called, "startTime", startTime,
				"duration", seconds, "fee", money(fee));
		cdrs.add(cdr);
		return cdr;
	}

	public synchronized JSONArray orders() {
		return orders;
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/", 5);
		JSONObject answer = new JSONObject();
		synchronized (this) {
			JSONObject account = CourierServer.find(accounts, "accountSid", path.length == 5 ? path[3] : null);
			String sig = null, timestamp = null;
			for (String pair : String.valueOf(ex.getRequestURI().getRawQuery()).split("&")) {
				String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8");
				sig = pair.startsWith("sig=") ? value : sig;
				timestamp = pair.startsWith("timestamp=") ? value : timestamp;
			}
			if (account == null || !CourierServer.md5(path[3] + account.getString("authToken") + timestamp)
					.equalsIgnoreCase(sig)) {
				answer.put("error", "unknown account or wrong signature");
			} else {
				JSONObject body = JSON.parseObject(new String(CourierServer.read(ex.getRequestBody()), "UTF-8"));
				answer.put("result", answer(account, path[4], body));
			}
		}
		CourierServer.send(ex, 200, answer.toJSONString().getBytes("UTF-8"), "application/json;charset=utf-8");
	}

	JSONObject answer(JSONObject account, String op, JSONObject body) {
		JSONObject params = body.getJSONObject(op.equals("call/cdrMonth") ? "cdr" : "client");
		JSONObject client = client(params.getString("clientNumber"));
		if (client == null || !client.getString("appId").equals(account.getString("appId"))) {
			return fail("10001", "无此用户");
		}
		if (op.equals("clientList")) {
			return CourierServer.obj("respCode", OK, "client", new JSONArray().fluentAdd(client));
		}
		if (op.equals("cardRecharge")) {
			JSONObject card = CourierServer.find(cards, "cardPwd", params.getString("cardPwd"));
			if (card == null || card.getBooleanValue("used")) {
				return fail("10002", card == null ? "充值卡不存在" : "充值卡已使用");
			}
			card.put("used", true);
			client.put("balance", money(new BigDecimal(client.getString("balance")).add(card.getBigDecimal("value"))));
			return CourierServer.obj("respCode", OK);
		}
		if (op.equals("alipayCharge")) {
			String charge = params.getString("charge");
			if (charge == null || !charge.matches("[1-9][0-9]*")) {
				return fail("10003", "金额有误");
			}
			String orderId = "QM" + (100000 + orders.size());
			JSONObject order = CourierServer.obj("orderId", orderId, "subject", "话费充值" + charge + "元", "notifyUrl",
					"http://127.0.0.1:" + http.getAddress().getPort() + "/alipay/notify", "sign",
					CourierServer.md5(orderId + charge + account.getString("authToken")), "clientNumber", client.getString("clientNumber"),
					"charge", charge, "paid", false);
			orders.add(order);
			JSONObject result = CourierServer.obj("respCode", OK);
			result.putAll(order);
			return result;
		}
		if (op.equals("call/cdrMonth")) {
			JSONArray month = new JSONArray();
			for (Object cdr : cdrs) {
				JSONObject record = (JSONObject) cdr;
				if (record.getString("clientNumber").equals(client.getString("clientNumber"))
						&& record.getString("startTime").startsWith(params.getString("monthTime"))) {
					month.add(record);
				}
			}
			// a month without calls is answered without cdr
			return CourierServer.obj("respCode", OK, "cdr", month.isEmpty() ? null : month);
		}
		return fail("10000", "无此接口");
	}

	static JSONObject fail(String code, String desc) {
		return CourierServer.obj("respCode", code, "respDesc", desc);
	}

	static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
