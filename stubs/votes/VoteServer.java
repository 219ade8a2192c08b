/*
 * Stand-in for the app's vote server (the hosts votes.example and spamvote.example), which these
 * machines don't have: a small HTTP server on the JDK's com.sun.net.httpserver that keeps the
 * reports in memory and answers lookups computed from them.
 *
 *     java stubs/votes/VoteServer.java PORT [COUNTRY]
 *
 * The app reaches it through the JVM's proxy settings: -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT.
 */
package votes;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VoteServer {
	/** What was reported for one number. */
	private static final class Reports {
		int declined, accepted, good, bad;
		long talkTime;
		final Map<String, Integer> tags = new HashMap<>();
	}

	private final Map<String, Reports> numbers = new HashMap<>();
	/** The country answered when a lookup sends none. */
	private final String country;

	private VoteServer(String country) {
		this.country = country;
	}

	public static HttpServer start(int port, String country) throws IOException {
		VoteServer votes = new VoteServer(country);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/vote_call", exchange -> votes.answer(exchange, true));
		server.createContext("/xml/vote_history", exchange -> votes.answer(exchange, false));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "");
		System.out.println("Vote server on 127.0.0.1:" + server.getAddress().getPort());
	}

	private void answer(HttpExchange exchange, boolean report) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String number = query.get("pn");
			if (number == null || number.isEmpty()) {
				throw new IllegalArgumentException("pn is missing");
			}
			synchronized (this) {
				body = report ? record(number, query) : history(number, query.get("rc"));
			}
		} catch (IllegalArgumentException e) {
			status = 400;
			body = e.getMessage() + "\n";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", report ? "text/plain" : "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	/** One report: no res is a declined call, accept an answered one, good or bad a vote. */
	private String record(String number, Map<String, String> query) {
		String res = query.getOrDefault("res", "");
		if (!List.of("", "accept", "good", "bad").contains(res)) {
			throw new IllegalArgumentException("unknown res: " + res);
		}
		long talkTime = 0;
		if (res.equals("accept")) {
			try {
				talkTime = Long.parseLong(query.getOrDefault("tt", "0"));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("tt is not a number");
			}
		}
		Reports reports = numbers.computeIfAbsent(number, n -> new Reports());
		switch (res) {
		case "":
			reports.declined++;
			break;
		case "accept":
			reports.accepted++;
			reports.talkTime += talkTime;
			break;
		default:
			if (res.equals("good")) {
				reports.good++;
			} else {
				reports.bad++;
			}
			for (String tag : query.getOrDefault("tag", "").split(",")) {
				if (!tag.trim().isEmpty()) {
					reports.tags.merge(tag.trim(), 1, Integer::sum);
				}
			}
		}
		return "recorded\n";
	}

	/** The lookup's answer, in the XML that the app's CallStatResult reads. */
	private String history(String number, String requestCountry) {
		Reports reports = numbers.getOrDefault(number, new Reports());
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<vote_history>\n");
		element(xml, "pn", number);
		element(xml, "country", requestCountry == null || requestCountry.isEmpty() ? country : requestCountry);
		element(xml, "decline_count", reports.declined);
		element(xml, "accept_count", reports.accepted);
		element(xml, "good_count", reports.good);
		element(xml, "bad_count", reports.bad);
		element(xml, "avg_talk_time", reports.accepted == 0 ? 0 : reports.talkTime / reports.accepted);
		List<Map.Entry<String, Integer>> tags = new ArrayList<>(reports.tags.entrySet());
		tags.sort(Map.Entry.<String, Integer>comparingByValue().reversed()
				.thenComparing(Map.Entry.comparingByKey()));
		for (Map.Entry<String, Integer> tag : tags) {
			element(xml, "tag_desc", tag.getKey());
			element(xml, "tag_count", tag.getValue());
		}
		element(xml, "result", reports.bad > reports.good ? "spam" : "unknown");
		return xml.append("</vote_history>\n").toString();
	}

	private static void element(StringBuilder xml, String name, Object value) {
		String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		xml.append('<').append(name).append('>').append(text).append("</").append(name).append(">\n");
	}
}
