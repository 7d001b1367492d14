/*
 * Stand-in for the app's backend server (not available here), on this machine's loopback:
 *   java stubs/server/DiariosBackend.java PORT VERSION_CODE [VERSION_NAME]
 * GET  /version      the app version set at start ("versionCode=..", "versionName=..")
 * POST /register     registrationId=..            -> userId=N (the same N for a known id)
 * POST /favorite     userId=..&idSite=..&favourite=true|false
 * POST /broken_link  userId=..&idSite=..&url=..
 * GET  /records      what was recorded, one line each
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiariosBackend {
	private final Map<String, Integer> users = new LinkedHashMap<>();
	private final List<String> records = new ArrayList<>();
	private final String version;

	DiariosBackend(String versionCode, String versionName) {
		version = "versionCode=" + Integer.parseInt(versionCode) + "\nversionName=" + versionName + "\n";
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("usage: java DiariosBackend.java PORT VERSION_CODE [VERSION_NAME]");
			System.exit(2);
		}
		DiariosBackend backend = new DiariosBackend(args[1], args.length > 2 ? args[2] : args[1]);
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", backend::handle);
		server.start();
		System.out.println("backend stand-in on port " + args[0] + ", app version " + args[1]);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parse(read(exchange.getRequestBody()));
		String answer;
		int status = 200;
		if (path.equals("/version")) {
			answer = version;
		} else if (path.equals("/register") && form.containsKey("registrationId")) {
			Integer id = users.get(form.get("registrationId"));
			if (id == null) {
				id = users.size() + 1;
				users.put(form.get("registrationId"), id);
				records.add("user " + id + " " + form.get("registrationId"));
			}
			answer = "userId=" + id + "\n";
		} else if (path.equals("/favorite") && form.containsKey("idSite")) {
			records.add("favourite user=" + form.get("userId") + " site=" + form.get("idSite")
					+ " favourite=" + form.get("favourite"));
			answer = "ok\n";
		} else if (path.equals("/broken_link") && form.containsKey("idSite")) {
			records.add("broken_link user=" + form.get("userId") + " site=" + form.get("idSite")
					+ " url=" + form.get("url"));
			answer = "ok\n";
		} else if (path.equals("/records")) {
			answer = String.join("\n", records) + "\n";
		} else {
			status = 404;
			answer = "unknown request\n";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		return bytes.toString(StandardCharsets.UTF_8.name());
	}

	private static Map<String, String> parse(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
