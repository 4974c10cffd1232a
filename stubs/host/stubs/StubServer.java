// Replacement for the app's outside servers (the weather service and the launcher's API), on
// 127.0.0.1:8090; stubs/hosts maps the code's host names here. Each area adds its paths with
// handle(); the answers are computed from each request by the handlers.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StubServer {

	public static final int PORT = 8090;

	private static HttpServer server;

	/** Serves path with handler, replacing an earlier handler of the same path. */
	public static synchronized void handle(String path, HttpHandler handler) {
		try {
			if (server == null) {
				// One server per JVM: each Robolectric sandbox loads this class anew, so the
				// server is kept where every sandbox finds it, and its paths are handed over.
				server = (HttpServer) System.getProperties().get(HttpServer.class.getName());
			}
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
				server.setExecutor(Executors.newCachedThreadPool());
				server.start();
				System.getProperties().put(HttpServer.class.getName(), server);
			}
			try {
				server.removeContext(path);
			} catch (IllegalArgumentException notThere) {
				// first handler of this path
			}
			server.createContext(path, handler);
		} catch (IOException e) {
			throw new IllegalStateException("stub server on port " + PORT, e);
		}
	}

	/** The request's body as text. */
	public static String body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Answers with status 200 and the text as JSON. */
	public static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
