/*
 * Stand-in for the game's hall-of-fame server, which is not part of this project: a small program
 * on the JDK's HTTP server that keeps the submitted scores in memory.
 *
 *   java stubs/server/ScoreServer.java [port]     (8080 by default, as the game's .jad says)
 *
 * GET /scores?name=N&score=S stores a score; GET /scores answers the top 10, highest first, as
 * "name~~score~~name~~score~~", or "null~~null" while none is stored.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

	private static final List<String> names = new ArrayList<String>();
	private static final List<Integer> scores = new ArrayList<Integer>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/scores", ScoreServer::handle);
		server.start();
		System.out.println("score server on http://localhost:" + port + "/scores");
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = "OK";
		int status = 200;
		if (query == null) {
			StringBuilder top = new StringBuilder();
			for (int i = 0; i < names.size() && i < 10; i++) {
				top.append(names.get(i)).append("~~").append(scores.get(i)).append("~~");
			}
			body = names.isEmpty() ? "null~~null" : top.toString();
		} else {
			String name = null;
			String score = null;
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
				if (kv[0].equals("name")) {
					name = value;
				} else if (kv[0].equals("score")) {
					score = value;
				}
			}
			if (name == null || score == null || !score.matches("-?[0-9]{1,9}")) {
				body = "a name and a whole score, please";
				status = 400;
			} else {
				int row = 0;
				while (row < scores.size() && scores.get(row) >= Integer.parseInt(score)) {
					row++;
				}
				names.add(row, name);
				scores.add(row, Integer.valueOf(score));
			}
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
