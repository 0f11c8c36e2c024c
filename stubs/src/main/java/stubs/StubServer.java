// Stand-in for the servers the parts call (push.example, the wallpaper app's server, the launcher download).
// It binds 127.0.0.1 and is reached as the JVM's HTTP proxy, so a request names the whole URL. A GET of a URL
// put() here (the query string aside) gets what was put; anything else gets 404. Every request line is kept.
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StubServer {
	private final HttpServer server;
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
	public final List<String> requests = new CopyOnWriteArrayList<>();

	private StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			requests.add(exchange.getRequestMethod() + " " + uri);
			int query = uri.indexOf('?');
			byte[] body = bodies.get(query < 0 ? uri : uri.substring(0, query));
			if (body == null || !"GET".equals(exchange.getRequestMethod())) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
	}

	/** Starts a server and makes it the JVM's HTTP proxy. */
	public static StubServer startAsProxy() throws IOException {
		StubServer stub = new StubServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
		return stub;
	}

	public void put(String url, byte[] body) {
		bodies.put(url, body);
	}

	public void put(String url, String body) {
		put(url, body.getBytes(StandardCharsets.UTF_8));
	}

	public void remove(String url) {
		bodies.remove(url);
	}

	/** The request lines whose URL starts with the given prefix. */
	public List<String> requestsFor(String urlPrefix) {
		List<String> found = new CopyOnWriteArrayList<>();
		for (String r : requests) {
			if (r.substring(r.indexOf(' ') + 1).startsWith(urlPrefix)) {
				found.add(r);
			}
		}
		return found;
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
