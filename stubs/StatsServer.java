/*
 * Stand-in for the SDK's stats server (an ad service that is not rebuilt here): it prints each
 * request's method, full URL and the X-Pflex-Referer, X-Pflex-Agent and User-Agent headers, and
 * answers 200. It listens on the loopback address; the SDK's plain-http stats calls reach it when
 * the JVM's http.proxyHost and http.proxyPort point at it.
 *
 * Run: java stubs/StatsServer.java PORT
 */
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;

public class StatsServer {

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Headers headers = exchange.getRequestHeaders();
			URI uri = exchange.getRequestURI();
			// through a proxy the request line holds the full URL, else only its path
			String url = uri.isAbsolute() ? uri.toString() : "http://" + headers.getFirst("Host") + uri;
			StringBuilder out = new StringBuilder(exchange.getRequestMethod()).append(' ').append(url).append('\n');
			for (String name : new String[] { "X-Pflex-Referer", "X-Pflex-Agent", "User-Agent" }) {
				out.append("  ").append(name).append(": ").append(headers.getFirst(name)).append('\n');
			}
			System.out.print(out);
			System.out.flush();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.out.println("Stats server stand-in listening on " + server.getAddress());
	}
}
