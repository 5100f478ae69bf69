package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the card SDK's licence server (com.pelrofen.sdk.AuthManager asks
 * GET /check_auth?pkg=&key=&sig=&client_id=&vendor_id=). No key can be granted, so it refuses
 * every request: its answer's first line is the code SDK_INIT_KEY_ERROR (-1), never 0 and a grant.
 * start() listens on 127.0.0.1 and points the system property pelrofen.auth.url at itself.
 */
public class CardLicenceServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/check_auth", exchange -> {
			byte[] answer = "-1\nno key is valid\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(answer);
			}
		});
		server.start();
		System.setProperty("pelrofen.auth.url", "http://127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
		System.out.println("licence server (refuses every key): " + System.getProperty("pelrofen.auth.url"));
	}
}
