// Stand-in for the game's ranking server, which is not available: keeps each player's best
// result in memory and answers the app's form posts as RankingManager, CorrespondManager and
// ReceiveManager.getDataMap read them. Run by hand: java -cp target/classes server.RankingServer PORT
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingServer implements HttpHandler {
	/** id -> date time, id, name, score, correct, combo */
	private final Map<String, String[]> best = new HashMap<String, String[]>();

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new RankingServer());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String answer = "ERROR";
		if ("TRUE".equals(form.get("isPost"))) answer = post(form);
		else if ("TRUE".equals(form.get("isGet"))) answer = list();

		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String post(Map<String, String> form) {
		String id = form.get("id"), name = form.get("name");
		int score;
		try {
			score = Integer.parseInt(form.get("score"));
			Integer.parseInt(form.get("correct"));
			Integer.parseInt(form.get("combo"));
		} catch (NumberFormatException e) {
			return "ERROR";
		}
		if (id == null || name == null) return "ERROR";
		String[] old = best.get(id);
		if (old == null || Integer.parseInt(old[3]) < score) {
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			best.put(id, new String[] { now, id, name, "" + score, form.get("correct"), form.get("combo") });
		}
		return "SUCCESS";
	}

	private synchronized String list() {
		List<String[]> rows = new ArrayList<String[]>(best.values());
		rows.sort((a, b) -> Integer.parseInt(b[3]) - Integer.parseInt(a[3]));
		StringBuilder answer = new StringBuilder("SUCCESS");
		for (String[] row : rows)
			answer.append("\n/DATA,").append(String.join(",", row));
		return answer.toString();
	}
}
