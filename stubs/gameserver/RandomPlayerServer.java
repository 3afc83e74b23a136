/*
 * Stand-in for the game's server, which is not part of this repository: it answers a GET on the
 * random-player servlet's path with a random player name, on 127.0.0.1 port 8080. stubs/hosts
 * points the server's host name at this machine.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;

public class RandomPlayerServer {
	private final HttpServer server;
	private final Random random = new Random();

	public RandomPlayerServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/evil/RandomPlayerServlet/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = ("player" + random.nextInt(1000000)).getBytes("UTF-8");
				boolean get = "GET".equals(exchange.getRequestMethod());
				exchange.sendResponseHeaders(get ? 200 : 405, get ? body.length : -1);
				if (get) {
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
