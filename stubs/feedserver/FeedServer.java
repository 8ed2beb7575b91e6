/*
 * Stand-in for the recommendations feed's server, which can't be had here. It serves the files of
 * one folder on this machine's loopback: /recommendations?key=K answers K.json, and /icons/NAME
 * answers icons/NAME. Start it with: java -cp target/classes feedserver.FeedServer [folder] [port]
 * (defaults: stubs/feedserver/feed and 8642, the port of the string resource
 * recommendations_feed_url).
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class FeedServer {

	public static HttpServer start(final File folder, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getQuery();
			File file = null;
			if (path.equals("/recommendations") && query != null && query.matches("key=\\w+")) {
				file = new File(folder, query.substring(4) + ".json");
			} else if (path.matches("/icons/[\\w-]+\\.png")) {
				file = new File(folder, path.substring(1));
			}
			answer(exchange, file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null);
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "stubs/feedserver/feed");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8642;
		start(folder, port);
		System.out.println("feed server on http://localhost:" + port + "/recommendations, serving " + folder);
	}
}
