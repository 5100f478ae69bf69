package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.pjsip.pjsua.FarEnd;

/**
 * Replacement of the courier backend (`http://<host>:8088/expressage_api`), which can't be had: a small working
 * server on 127.0.0.1 that keeps its data in memory, starting from stubs/server/data/courier.json. Every answer is
 * the envelope {code, message, response}, code "000000" when ok; "100005" tells a token that is no longer the
 * user's (signed in elsewhere). `sysBase/testBase` runs the named query `baseId` with `paramenter1..n`.
 * The port comes from the system property `kdyg.backend` (the app's HttpUrl reads the same one). The remaining
 * minutes of a VoIP client are its stored minutes less the started minutes of its answered SIP calls, which the
 * SIP server of the same provider (FarEnd) keeps.
 * Tests change what the courier's own app would change through the Java API below.
 */
public class CourierServer implements HttpHandler {

	public static final String PROPERTY = "kdyg.backend";
	static final String ROOT = "/expressage_api/rbac/sys";
	static final String OK = "000000", KICKED = "100005", FAIL = "100001";

	private static CourierServer instance;

	final HttpServer http;
	final Random random = new Random();
	final JSONArray users, couriers, regions, orders = new JSONArray(), messages = new JSONArray();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, JSONArray> logistics = new HashMap<String, JSONArray>();
	JSONObject version;
	byte[] apk;
	int seq = 100;

	/** Starts the server once on the port of the `kdyg.backend` setting (or a free one), and points the setting at it. */
	public static synchronized CourierServer start() throws IOException {
		if (instance == null) {
			String url = System.getProperty(PROPERTY, "http://127.0.0.1:0");
			instance = new CourierServer(URI.create(url).getPort());
			System.setProperty(PROPERTY, "http://127.0.0.1:" + instance.http.getAddress().getPort());
		}
		return instance;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("courier backend on " + start().url());
	}

	CourierServer(int port) throws IOException {
		JSONObject seed;
		InputStream in = CourierServer.class.getResourceAsStream("/courier.json");
		try {
			seed = JSON.parseObject(new String(read(in), "UTF-8"));
		} finally {
			in.close();
		}
		users = seed.getJSONArray("users");
		couriers = seed.getJSONArray("couriers");
		regions = seed.getJSONArray("regions");
		version = seed.getJSONObject("version");
		JSONObject track = seed.getJSONObject("logistics");
		for (String key : track.keySet()) {
			logistics.put(key, track.getJSONArray(key));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", Math.max(port, 0)), 0);
		http.createContext("/", this);
		http.start();
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	// ---- Java API for tests and runs: what the courier's own app or the operator does ----

	/** A courier takes (2), collects (3) or finishes (4) an order. */
	public synchronized void setOrderStatus(String orderId, String status, String courierId) {
		JSONObject o = find(orders, "orderId", orderId);
		o.put("status", status);
		if (courierId != null) {
			putCourier(o, find(couriers, "courierId", courierId));
		}
	}

	public synchronized JSONObject order(String orderId) {
		return find(orders, "orderId", orderId);
	}

	public synchronized JSONArray orders() {
		return orders;
	}

	/** The couriers with their areas served; a test may add its own (without a position, none is near anyone). */
	public synchronized JSONArray couriers() {
		return couriers;
	}

	public synchronized JSONObject user(String phone) {
		return find(users, "phone", phone);
	}

	/** The SMS code last sent to `phone` and not yet used: type 1 signs up, 2 resets the password. */
	public synchronized String sms(String type, String phone) {
		return smsCodes.get(type + ":" + phone);
	}

	/** A tracking event of the waybill `number` of the company `code`. */
	public synchronized void addLogistics(String code, String number, String time, String content) {
		String key = code + ":" + number;
		if (!logistics.containsKey(key)) {
			logistics.put(key, new JSONArray());
		}
		logistics.get(key).add(obj("time", time, "content", content));
	}

	/** A system message (type "1") to the user of `phone`; returns its id. */
	public synchronized String addMessage(String phone, String title, String content) {
		String id = "" + (++seq);
		messages.add(obj("messageId", id, "userId", user(phone).getString("userId"), "type", "1", "title", title,
				"content", content, "createDate", now(), "isRead", "0"));
		return id;
	}

	public synchronized JSONArray messages() {
		return messages;
	}

	/** The version record of the app (type 4), and the apk served at its url. */
	public synchronized void setVersion(String versionId, String introduction, byte[] file) {
		version = obj("type", "4", "versionId", versionId, "versionIntroduction", introduction, "url",
				url() + "/expressage_api/download/kdyg-" + versionId + ".apk");
		apk = file;
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/expressage_api/download/")) {
				byte[] body;
				synchronized (this) {
					body = apk != null && version.getString("url").endsWith(path) ? apk : null;
				}
				send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body, "application/vnd.android.package-archive");
				return;
			}
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(read(ex.getRequestBody()), "UTF-8")));
			JSONObject answer;
			synchronized (this) {
				answer = answer(path.startsWith(ROOT) ? path.substring(ROOT.length()) : path, p);
			}
			send(ex, 200, answer.toJSONString().getBytes("UTF-8"), "application/json;charset=utf-8");
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, new byte[0], "text/plain");
		}
	}

	JSONObject answer(String path, Map<String, String> p) {
		if (path.equals("/sysBase/testBase")) {
			return query(p.get("baseId"), p.get("paramenter1"), p.get("paramenter2"), p.get("paramenter3"));
		}
		if (path.equals("/expressageUser/smsCode")) {
			return smsCode(p.get("phone"), p.get("type"));
		}
		if (path.equals("/expressageUser/saveUser")) {
			return saveUser(p);
		}
		if (path.equals("/expressageUser/loginUser")) {
			JSONObject u = find(users, "phone", p.get("phone"));
			if (u == null || !u.getString("password").equals(p.get("password"))) {
				return fail("手机号或密码错误");
			}
			signIn(u, p.get("token"));
			return ok(publicUser(u));
		}
		if (path.equals("/expressageUser/changePassward")) {
			JSONObject u = find(users, "phone", p.get("phone"));
			if (u == null) {
				return fail("该手机号未注册");
			}
			if (p.get("code") == null || !p.get("code").equals(smsCodes.remove("2:" + p.get("phone")))) {
				return fail("验证码错误");
			}
			u.put("password", p.get("password"));
			return ok("");
		}
		if (path.equals("/expressageUser/getVersionByType")) {
			return version != null && version.getString("type").equals(p.get("type")) ? ok(version) : ok("");
		}
		if (path.equals("/expressageUser/minutes")) {
			JSONObject u = find(users, "clientNumber", p.get("clientNumber"));
			return u == null ? fail("无此账户") : ok(obj("minutes", "" + (u.getIntValue("minutes") - usedMinutes(u))));
		}
		if (path.equals("/expressageCourier/findByCourierDl")) {
			return findCouriers(p);
		}
		if (path.equals("/expressageUser/getLogisticsByOrderNum")) {
			JSONArray events = new JSONArray();
			JSONArray kept = logistics.get(p.get("logisticsJc") + ":" + p.get("logisticsOrder"));
			if (kept != null) {
				events.addAll(kept);
			}
			Collections.sort(events, (a, b) -> ((JSONObject) b).getString("time").compareTo(((JSONObject) a).getString("time")));
			return ok(obj("logisticsJc", p.get("logisticsJc"), "logisticsOrder", p.get("logisticsOrder"), "logisticsData", events));
		}
		// the rest acts for the user that the token names
		JSONObject u = find(users, "token", p.get("token"));
		if (u == null) {
			return obj("code", KICKED, "message", "您的账号已在其他设备登录，请重新登录", "response", "");
		}
		return userCall(path, u, p);
	}

	JSONObject userCall(String path, JSONObject u, Map<String, String> p) {
		String userId = u.getString("userId");
		if (path.equals("/expressageUser/updatePassword")) {
			if (!u.getString("password").equals(p.get("password"))) {
				return fail("原密码错误");
			}
			u.put("password", p.get("newPassword"));
			return ok("");
		}
		if (path.equals("/expressageUser/logout")) {
			u.remove("token");
			return ok("");
		}
		if (path.equals("/expressageUser/getCouriersByNearby")) {
			double lat = Double.parseDouble(p.get("latitude")), lng = Double.parseDouble(p.get("longitude"));
			JSONArray near = new JSONArray();
			for (Object c : couriers) {
				JSONObject k = (JSONObject) c;
				if (Math.abs(k.getDoubleValue("latitude") - lat) < 0.05 && Math.abs(k.getDoubleValue("longitude") - lng) < 0.05) {
					JSONObject row = courier(k);
					row.put("isCommon", commonCourier(u, k.getString("courierId")) != null ? "1" : "0");
					near.add(row);
				}
			}
			return ok(near);
		}
		if (path.equals("/expressageUser/addComCourier")) {
			if (find(couriers, "courierId", p.get("courierId")) == null) {
				return fail("快递员不存在");
			}
			if (commonCourier(u, p.get("courierId")) == null) {
				u.getJSONArray("comCouriers").add(obj("comCourierId", "" + (++seq), "courierId", p.get("courierId")));
			}
			return ok("");
		}
		if (path.equals("/expressageUser/deleteComCourierByid")) {
			return removeAll(u.getJSONArray("comCouriers"), "comCourierId", p.get("comCourierIds"));
		}
		if (path.equals("/expressageUser/getDefaultCommon")) {
			for (Object a : u.getJSONArray("addresses")) {
				if (((JSONObject) a).getString("type").equals(p.get("type")) && "1".equals(((JSONObject) a).getString("status"))) {
					return ok(a);
				}
			}
			return fail("暂无默认地址");
		}
		if (path.equals("/expressageUser/updateCommon")) {
			return updateCommon(u, p);
		}
		if (path.equals("/expressageUser/deleteCommonByid")) {
			return removeAll(u.getJSONArray("addresses"), "commonId", p.get("commonIds"));
		}
		if (path.equals("/expressageOrder/createOrder")) {
			return createOrder(u, p);
		}
		if (path.equals("/expressageMessage/getMessageByType")) {
			JSONArray mine = new JSONArray();
			for (Object m : messages) {
				if (((JSONObject) m).getString("userId").equals(userId) && ((JSONObject) m).getString("type").equals(p.get("type"))) {
					mine.add(m);
				}
			}
			return ok(mine);
		}
		if (path.equals("/expressageMessage/deleteMessageById")) {
			JSONObject m = find(messages, "messageId", p.get("messageId"));
			if (m == null || !m.getString("userId").equals(userId)) {
				return fail("消息不存在");
			}
			messages.remove(m);
			return ok("");
		}
		// orders of this user
		JSONObject o = find(orders, "orderId", p.get("orderId"));
		if (o == null || !o.getString("userId").equals(userId)) {
			return fail("订单不存在");
		}
		String status = o.getString("status");
		if (path.equals("/expressageOrder/abolishOrder")) {
			if (!status.equals("1") && !status.equals("2")) {
				return fail("订单已不能取消");
			}
			o.put("status", "5");
			return ok("");
		}
		if (path.equals("/expressageOrder/updateOrderBykk")) {
			if (!status.equals("1")) {
				return fail("订单已不能修改");
			}
			orders.remove(o);
			return ok("");
		}
		if (path.equals("/expressageUser/evaluateByToken")) {
			if (!status.equals("3")) {
				return fail("订单不能评价");
			}
			o.put("status", "4");
			o.put("evaluate", p.get("rank"));
			return ok("");
		}
		return fail("未知接口");
	}

	JSONObject query(String baseId, String p1, String p2, String p3) {
		if ("getUserDetails".equals(baseId)) {
			JSONObject u = find(users, "userId", p1);
			if (u == null) {
				return fail("用户不存在");
			}
			int coupons = 0;
			for (Object f : u.getJSONArray("favorables")) {
				coupons += ((JSONObject) f).getIntValue("num");
			}
			return ok(obj("avatar", u.getString("avatar"), "userName", u.getString("userName"), "couponNum", "" + coupons,
					"clientNumber", u.getString("clientNumber"), "clientPwd", u.getString("clientPwd")));
		}
		if ("getCourierDetails".equals(baseId)) {
			JSONObject k = find(couriers, "courierId", p1);
			return k == null ? fail("快递员不存在") : ok(courier(k));
		}
		if ("getSendByCourierId".equals(baseId)) {
			JSONObject k = find(couriers, "courierId", p1);
			JSONArray rows = new JSONArray();
			for (Object a : k == null ? new JSONArray() : k.getJSONArray("areas")) {
				JSONObject area = (JSONObject) a;
				rows.add(obj("address", area.getString("districtsName") + area.getString("address")));
			}
			return ok(rows);
		}
		if ("getProvincials".equals(baseId)) {
			JSONArray rows = new JSONArray();
			for (Object r : regions) {
				rows.add(obj("provincialId", ((JSONObject) r).getString("id"), "name", ((JSONObject) r).getString("name")));
			}
			return ok(rows);
		}
		if ("getCitysByProvincialId".equals(baseId) || "getDistrictsByCityId".equals(baseId)) {
			boolean city = "getCitysByProvincialId".equals(baseId);
			JSONArray rows = new JSONArray();
			for (Object r : regions) {
				for (Object c : ((JSONObject) r).getJSONArray("cities")) {
					JSONObject cj = (JSONObject) c;
					if (city && ((JSONObject) r).getString("id").equals(p1)) {
						rows.add(obj("cityId", cj.getString("id"), "name", cj.getString("name")));
					} else if (!city && cj.getString("id").equals(p1)) {
						for (Object d : cj.getJSONArray("districts")) {
							rows.add(obj("districtId", ((JSONObject) d).getString("id"), "name", ((JSONObject) d).getString("name")));
						}
					}
				}
			}
			return ok(rows);
		}
		if ("getHistoryOrder".equals(baseId) || "getHistoryOrder1".equals(baseId)) {
			// orders sent to this phone, by anyone
			JSONArray rows = new JSONArray();
			for (Object x : orders) {
				JSONObject o = (JSONObject) x;
				if (o.getString("sPhone").equals(p1) && (p2 == null || between(o.getString("jDate"), p2, p3))) {
					rows.add(o);
				}
			}
			return ok(rows);
		}
		if ("getOrderById".equals(baseId)) {
			JSONObject o = find(orders, "orderId", p1);
			return o == null ? fail("订单不存在") : ok(o);
		}
		// getUserAddress names the type first, the user second
		JSONObject u = find(users, "userId", "getUserAddress".equals(baseId) ? p2 : p1);
		if (u == null) {
			return fail("用户不存在");
		}
		if ("getUserAddress".equals(baseId)) {
			JSONArray rows = new JSONArray();
			for (Object a : u.getJSONArray("addresses")) {
				if (((JSONObject) a).getString("type").equals(p1)) {
					rows.add(a);
				}
			}
			return ok(rows);
		}
		if ("getFavorablesByUserId".equals(baseId)) {
			return ok(u.getJSONArray("favorables"));
		}
		if ("getComCourierByUserId".equals(baseId)) {
			JSONArray rows = new JSONArray();
			for (Object c : u.getJSONArray("comCouriers")) {
				JSONObject row = courier(find(couriers, "courierId", ((JSONObject) c).getString("courierId")));
				row.put("comCourierId", ((JSONObject) c).getString("comCourierId"));
				rows.add(row);
			}
			return ok(rows);
		}
		if ("updateMessageByUserId".equals(baseId)) {
			for (Object m : messages) {
				if (((JSONObject) m).getString("userId").equals(p1)) {
					((JSONObject) m).put("isRead", "1");
				}
			}
			return ok("");
		}
		if ("getOrdersByUserId1".equals(baseId)) {
			JSONArray rows = new JSONArray();
			for (Object x : orders) {
				JSONObject o = (JSONObject) x;
				if (o.getString("userId").equals(p1) && between(o.getString("jDate"), p2, p3)) {
					rows.add(o);
				}
			}
			return ok(rows);
		}
		return fail("未知查询");
	}

	JSONObject smsCode(String phone, String type) {
		if (phone == null || !phone.matches("1\\d{10}")) {
			return fail("手机号码格式不正确");
		}
		boolean known = find(users, "phone", phone) != null;
		if ("1".equals(type) && known) {
			return fail("该手机号已注册");
		}
		if (!"1".equals(type) && !known) {
			return fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(type + ":" + phone, code);
		return ok(obj("vcode", code));
	}

	JSONObject saveUser(Map<String, String> p) {
		String phone = p.get("phone");
		if (find(users, "phone", phone) != null) {
			return fail("该手机号已注册");
		}
		if (p.get("code") == null || !p.get("code").equals(smsCodes.remove("1:" + phone))) {
			return fail("验证码错误");
		}
		String id = "" + (++seq);
		JSONObject u = obj("userId", id, "phone", phone, "password", p.get("password"),
				"userName", phone, "avatar", "", "clientNumber", "6000" + id, "clientPwd", md5(phone + id).substring(0, 8),
				"minutes", "0", "referrerPhone", p.get("referrerPhone"));
		u.put("favorables", new JSONArray());
		u.put("addresses", new JSONArray());
		u.put("comCouriers", new JSONArray());
		users.add(u);
		signIn(u, p.get("token"));
		return ok(publicUser(u).fluentPut("clientNumber", u.getString("clientNumber")).fluentPut("clientPwd",
				u.getString("clientPwd")));
	}

	/** The started minutes of the answered calls that the SIP server (same provider) keeps for the user's client. */
	static int usedMinutes(JSONObject u) {
		int used = 0;
		for (FarEnd.Call call : FarEnd.calls()) {
			if (call.seconds >= 0 && call.caller.endsWith("_" + u.getString("clientNumber"))) {
				used += (call.seconds + 59) / 60;
			}
		}
		return used;
	}

	JSONObject updateCommon(JSONObject u, Map<String, String> p) {
		JSONArray book = u.getJSONArray("addresses");
		JSONObject a;
		if (p.get("commonId") != null) {
			a = find(book, "commonId", p.get("commonId"));
			if (a == null) {
				return fail("地址不存在");
			}
		} else {
			a = obj("commonId", "" + (++seq));
			book.add(a);
		}
		JSONObject province = find(regions, "id", p.get("provincialId"));
		JSONObject city = province == null ? null : find(province.getJSONArray("cities"), "id", p.get("cityId"));
		JSONObject district = city == null ? null : find(city.getJSONArray("districts"), "id", p.get("districtId"));
		a.putAll(obj("name", p.get("name"), "phone", p.get("phone"), "address", p.get("address"), "type", p.get("type"),
				"status", p.get("status"), "provincialId", p.get("provincialId"), "cityId", p.get("cityId"),
				"districtId", p.get("districtId"), "provincialName", province == null ? null : province.getString("name"),
				"cityName", city == null ? null : city.getString("name"),
				"districtName", district == null ? null : district.getString("name")));
		if ("1".equals(a.getString("status"))) {
			for (Object other : book) {
				if (other != a && ((JSONObject) other).getString("type").equals(a.getString("type"))) {
					((JSONObject) other).put("status", "2");
				}
			}
		}
		return ok("");
	}

	JSONObject createOrder(JSONObject u, Map<String, String> p) {
		JSONObject o = obj("orderId", "" + (++seq), "orderNumber", new SimpleDateFormat("yyyyMMdd").format(new Date()) + seq,
				"userId", u.getString("userId"), "status", "1", "jDate", now(), "gatherDate", p.get("gatherDate"));
		for (String key : new String[] { "type", "reservePrice", "packType", "packWeight", "latitude", "longitude",
				"sName", "sPhone", "sAddress", "jName", "jPhone", "jAddress" }) {
			o.put(key, p.get(key));
		}
		if (p.get("courierId") != null) {
			JSONObject k = find(couriers, "courierId", p.get("courierId"));
			if (k == null) {
				return fail("快递员不存在");
			}
			putCourier(o, k);
		}
		if (p.get("favorableId") != null) {
			JSONObject f = find(u.getJSONArray("favorables"), "favorableId", p.get("favorableId"));
			if (f == null) {
				return fail("优惠券不存在");
			}
			f.put("num", "" + (f.getIntValue("num") - 1));
			if (f.getIntValue("num") <= 0) {
				u.getJSONArray("favorables").remove(f);
			}
			o.put("favorableId", f.getString("favorableId"));
			o.put("favorableName", f.getString("favorableName"));
		}
		orders.add(o);
		return ok("");
	}

	JSONObject findCouriers(Map<String, String> p) {
		String send = p.get("send") == null ? "" : p.get("send");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object c : couriers) {
			JSONObject k = (JSONObject) c;
			for (Object a : k.getJSONArray("areas")) {
				JSONObject area = (JSONObject) a;
				if (same(p.get("provinceName"), area.getString("provinceName")) && same(p.get("cityName"), area.getString("cityName"))
						&& same(p.get("districtsName"), area.getString("districtsName"))
						&& (send.contains(area.getString("address")) || area.getString("address").contains(send))) {
					found.add(obj("courierId", k.getString("courierId"), "courierName", k.getString("courierName"),
							"phone", k.getString("phone"), "company", k.getString("companyName"),
							"provinceName", area.getString("provinceName"), "cityName", area.getString("cityName"),
							"districtsName", area.getString("districtsName"), "send", area.getString("address")));
					break;
				}
			}
		}
		int size = Integer.parseInt(p.get("pageSize")), from = (Integer.parseInt(p.get("pageNum")) - 1) * size;
		return ok(new JSONArray(new ArrayList<Object>(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())))));
	}

	// ---- helpers ----

	/** The token is the device's push id: it now names this user alone, and the user's earlier token no longer. */
	void signIn(JSONObject u, String token) {
		for (Object other : users) {
			if (token != null && token.equals(((JSONObject) other).getString("token"))) {
				((JSONObject) other).remove("token");
			}
		}
		u.put("token", token);
	}

	static boolean same(String asked, String kept) {
		return asked == null || asked.isEmpty() || asked.equals(kept);
	}

	static boolean between(String date, String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
			long t = f.parse(date).getTime();
			return t >= f.parse(from).getTime() && t <= f.parse(to).getTime();
		} catch (ParseException e) {
			return false;
		}
	}

	JSONObject courier(JSONObject k) {
		JSONObject row = k.clone();
		row.remove("areas");
		return row;
	}

	void putCourier(JSONObject o, JSONObject k) {
		for (String key : new String[] { "courierId", "courierName", "phone", "companyName", "rank" }) {
			o.put(key, k.getString(key));
		}
	}

	JSONObject commonCourier(JSONObject u, String courierId) {
		return find(u.getJSONArray("comCouriers"), "courierId", courierId);
	}

	JSONObject removeAll(JSONArray rows, String key, String ids) {
		int removed = 0;
		for (String id : (ids == null ? "" : ids).split(",")) {
			JSONObject row = find(rows, key, id);
			if (row != null && rows.remove(row)) {
				removed++;
			}
		}
		return removed == 0 ? fail("没有可删除的记录") : ok("");
	}

	JSONObject publicUser(JSONObject u) {
		return obj("userId", u.getString("userId"), "phone", u.getString("phone"), "userName", u.getString("userName"),
				"avatar", u.getString("avatar"));
	}

	static JSONObject find(JSONArray rows, String key, String value) {
		for (Object row : rows) {
			if (value != null && value.equals(((JSONObject) row).getString(key))) {
				return (JSONObject) row;
			}
		}
		return null;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONObject ok(Object response) {
		return obj("code", OK, "message", "成功", "response", response);
	}

	static JSONObject fail(String message) {
		return obj("code", FAIL, "message", message, "response", "");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					m.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
							eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
