/*
 * Replacement for the statistics server behind http://data.stats.example/workerSDK/... (which can't
 * be had here). Listens on 127.0.0.1; the app reaches it through the JVM settings
 * http.proxyHost=127.0.0.1 and http.proxyPort=<port>. A POSTed report whose s is the MD5 sign of
 * its own g and ts is accepted (200, one line printed), any other is refused (403).
 * Run alone: java -cp target/classes stats.StatsServer <port>
 */
package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StatsServer {
	private static final String PATH = "/workerSDK/";

	/** One accepted report: its name (the last part of the path) and its parameters. */
	public static class Report {
		public final String name;
		public final Map<String, String> params;

		Report(String name, Map<String, String> params) {
			this.name = name;
			this.params = params;
		}

		@Override
		public String toString() {
			return name + " " + params;
		}
	}

	public final BlockingQueue<Report> accepted = new LinkedBlockingQueue<Report>();
	private final HttpServer server;

	/** Port 0 takes a free one. */
	public StatsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = parse(readAll(exchange.getRequestBody()));
		String name = exchange.getRequestURI().getPath().substring(PATH.length());
		boolean signed = "POST".equals(exchange.getRequestMethod())
				&& sign(params.get("g"), params.get("ts")).equals(params.get("s"));
		if (signed) {
			Report report = new Report(name, params);
			System.out.println("stats server accepted: " + report);
			accepted.add(report);
		}
		exchange.sendResponseHeaders(signed ? 200 : 403, -1);
		exchange.close();
	}

	static String sign(String game, String timeStamp) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					("cm%" + game + "%YOUR_SIGN_KEY%" + timeStamp + "%cm").getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1)
			out.write(buffer, 0, read);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws IOException {
		StatsServer server = new StatsServer(Integer.parseInt(args[0]));
		System.out.println("stats server listening on 127.0.0.1:" + server.getPort());
	}
}
