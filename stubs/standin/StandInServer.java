/*
 * Stand-in for the config server and the ad server: serves the files of a data folder on 127.0.0.1.
 * The file for a request is the folder + the request's path, then "/" + its type or p parameter, then
 * "_" + its id parameter, where the request has them; no file gives 404.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class StandInServer implements HttpHandler {
	private final File dir;

	private StandInServer(File dir) {
		this.dir = dir;
	}

	/** Starts serving dir at the port that http.proxyPort names, where the requests are sent. */
	public static HttpServer start(File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", new StandInServer(dir));
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getQuery() != null) {
			for (String pair : uri.getQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? kv[1] : "");
			}
		}
		String name = uri.getPath();
		String key = query.containsKey("type") ? query.get("type") : query.get("p");
		if (key != null) {
			name += "/" + key;
		}
		if (query.containsKey("id")) {
			name += "_" + query.get("id");
		}
		File file = new File(dir, name);
		System.out.println("server stand-in: " + uri + " -> " + (file.isFile() ? file : "404"));
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
