// Stand-in for the SDK's config server (config.example), which can't be had here. It answers
// GET /app/config with the JSON file it is given and 404 for any other path. The SDK reaches it with
// AdConfig's URL unchanged through the JVM's proxy settings: http.proxyHost=127.0.0.1, http.proxyPort=<port>.
// Start: java stubs/server/ConfigServer.java <config.json> <port>
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("config server on port " + server.getAddress().getPort());
	}

	/** Serves the file on the loopback address; port 0 takes a free one. */
	public static HttpServer start(final Path config, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			// Through a proxy the request line holds the whole URL; its path is the same either way.
			boolean found = "GET".equals(exchange.getRequestMethod())
					&& "/app/config".equals(exchange.getRequestURI().getPath());
			byte[] body = found ? Files.readAllBytes(config) : "not found".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
