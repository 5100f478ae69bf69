package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

/**
 * Replacement of the call-back HTTP API that com.tordelin.lib.http.CallBackHelper calls (the real one can't be had):
 * POST /20141029/accounts/{accountId}/call/callBack?sig=&timestamp= with the body
 * {"callback":{appId, caller, called, allowedCallTime, fromSerNum?, toSerNum?}}.
 * It keeps its clients (account id, password, balance) in memory; an account id it doesn't keep is looked up among
 * the clients of VoipRestServer (the dialer's account id is the client's phone, its password the client's), whose
 * balance the two servers share. A request signed
 * MD5(accountId + password + timestamp) is answered {"result":{"respCode":N}}: 0 accepted, 21 no balance,
 * 25 a bad called number, 53 a bad display number (fromSerNum/toSerNum); an unknown account or a wrong signature
 * is refused with {"error":...} and no result. Replies are gzipped when the request accepts it.
 * Run alone: CallBackServer [port [accountId password balance]...].
 */
public final class CallBackServer {
    /** The system property CallBackHelper reads its base URL from. */
    public static final String PROPERTY = "tordelin.callback.url";

    private final HttpServer http;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Integer> balances = new ConcurrentHashMap<>();
    /** The last request's path and query, and its body, for tests. */
    public volatile String lastUrl;
    public volatile JSONObject lastBody;

    private CallBackServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0: any free port) and points CallBackHelper at it. */
    public static CallBackServer start(int port) throws IOException {
        CallBackServer server = new CallBackServer(port);
        System.setProperty(PROPERTY, "http://127.0.0.1:" + server.http.getAddress().getPort());
        return server;
    }

    public void setClient(String accountId, String password, int balance) {
        passwords.put(accountId, password);
        balances.put(accountId, balance);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        lastUrl = path + "?" + query;
        String[] parts = path.split("/");
        if (!"POST".equals(exchange.getRequestMethod()) || parts.length != 6 || !"callBack".equals(parts[5])) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject body = JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        lastBody = body;
        String accountId = parts[3];
        // no own record: a client of VoipRestServer whose phone is the account id, billed on the balance it shares
        JSONObject shared = passwords.containsKey(accountId) ? null : VoipRestServer.clientByPhone(accountId);
        String password = shared != null ? shared.getString("clientPwd") : passwords.get(accountId);
        JSONObject reply = new JSONObject();
        if (password == null || !md5(accountId + password + params.get("timestamp")).equalsIgnoreCase(params.get("sig"))) {
            reply.put("error", "unknown account or wrong signature");
        } else {
            JSONObject callback = body.getJSONObject("callback");
            int code = !number(callback.getString("called")) ? 25
                    : !optionalNumber(callback.getString("fromSerNum")) || !optionalNumber(callback.getString("toSerNum")) ? 53
                    : (shared != null ? shared.getBigDecimal("balance").signum() : balances.get(accountId)) <= 0 ? 21 : 0;
            JSONObject result = new JSONObject();
            result.put("respCode", code);
            reply.put("result", result);
        }
        send(exchange, reply.toJSONString());
    }

    private static boolean number(String s) {
        return s != null && s.matches("\\+?[0-9]{5,15}");
    }

    private static boolean optionalNumber(String s) {
        return s == null || number(s);
    }

    private static void send(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        CallBackServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        for (int i = 1; i + 2 < args.length; i += 3) {
            server.setClient(args[i], args[i + 1], Integer.parseInt(args[i + 2]));
        }
        System.out.println("call-back API on " + System.getProperty(PROPERTY));
    }
}
