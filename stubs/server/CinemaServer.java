/*
 * Stand-in for the servers the app and its SDK talk to: the cinema API (groups, events, codes) and
 * the SDK's endpoints (fault reports, download test). JDK only; one port for all.
 *
 * Run: java stubs/server/CinemaServer.java [--port 8765] [--msisdn 96170123456] [--prefix 9617]
 *      [--groups 2:1] [--limit 5] [--events stubs/server/events.txt]
 * --msisdn stands in for the operator network's number header: it is the subscriber's number when
 * the app sends none. --prefix is the operator's; other numbers get 27, no number 28.
 * The events file has one event a line: name;days from today;HH:mm;place.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class CinemaServer {

	public int port = 8765;
	public String msisdn = "96170123456";
	public String prefix = "9617";
	public String groups = "2:1";
	public int limit = 5;
	public String eventsFile = "stubs/server/events.txt";

	/** An event: id, name, day (midnight GMT+3, seconds), start time, place. */
	static class Event {
		int id;
		String name, time, place;
		long day;
	}

	/** A code: id, text, day, used, group, the subscriber and the event it was made for. */
	static class Code {
		int id, used, groupId, eventId;
		String code, msisdn;
		long day;
	}

	public final List<Event> events = new ArrayList<Event>();
	public final List<Code> codes = new ArrayList<Code>();
	public final List<String> faultReports = new ArrayList<String>();
	private final Random random = new Random();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		CinemaServer s = start(args);
		System.out.println("CinemaServer listening on port " + s.port);
	}

	public static CinemaServer start(String... args) throws IOException {
		CinemaServer s = new CinemaServer();
		for (int i = 0; i + 1 < args.length; i += 2) {
			String v = args[i + 1];
			switch (args[i]) {
				case "--port": s.port = Integer.parseInt(v); break;
				case "--msisdn": s.msisdn = v; break;
				case "--prefix": s.prefix = v; break;
				case "--groups": s.groups = v; break;
				case "--limit": s.limit = Integer.parseInt(v); break;
				case "--events": s.eventsFile = v; break;
				default: throw new IllegalArgumentException("unknown setting " + args[i]);
			}
		}
		s.loadEvents();
		// Listens on the loopback address only, so just this machine reaches it, unlike the app's
		// real servers out on the network.
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", s.port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	public static long midnightGmt3(int daysFromToday) {
		GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone("GMT+3"));
		gc.set(Calendar.HOUR_OF_DAY, 0);
		gc.set(Calendar.MINUTE, 0);
		gc.set(Calendar.SECOND, 0);
		gc.set(Calendar.MILLISECOND, 0);
		gc.add(Calendar.DATE, daysFromToday);
		return gc.getTimeInMillis() / 1000;
	}

	private void loadEvents() throws IOException {
		for (String line : Files.readAllLines(Paths.get(eventsFile), StandardCharsets.UTF_8)) {
			String[] f = line.split(";");
			if (f.length < 4)
				continue;
			Event e = new Event();
			e.id = events.size() + 1;
			e.name = f[0];
			e.day = midnightGmt3(Integer.parseInt(f[1].trim()));
			e.time = f[2];
			e.place = f[3];
			events.add(e);
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
		p.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		if (path.equals("/download")) {
			sendBytes(ex, Integer.parseInt(p.get("size")));
			return;
		}
		if (path.equals("/cysavan/mobileQuestion.cgi")) {
			faultReports.add(p.toString());
			System.out.println("fault report: " + p);
			send(ex, 200, "OK");
			return;
		}
		if (path.equals("/usecode")) {
			for (Code c : codes)
				if (c.code.equals(p.get("code"))) {
					c.used = 1;
					send(ex, 200, answer(0, "{}"));
					return;
				}
			send(ex, 200, answer(1, "{}"));
			return;
		}
		String number = p.containsKey("msisdn") && !p.get("msisdn").isEmpty() ? p.get("msisdn") : msisdn;
		if (number.isEmpty()) {
			send(ex, 200, answer(28, "{}"));
			return;
		}
		if (!number.startsWith(prefix)) {
			send(ex, 200, answer(27, "{}"));
			return;
		}
		switch (path) {
			case "/mygroups": send(ex, 200, answer(0, "{\"groups\":" + groupsJson() + "}")); break;
			case "/getevents": send(ex, 200, answer(0, "{\"events\":" + eventsJson() + "}")); break;
			case "/getmycodes": send(ex, 200, answer(0, "{\"codes\":" + codesJson(number) + "}")); break;
			case "/getmevoucher": send(ex, 200, getCode(number, Integer.parseInt(p.get("event_id")))); break;
			default: send(ex, 404, "unknown action " + path);
		}
	}

	private String getCode(String number, int eventId) {
		int count = 0;
		for (Code c : codes) {
			if (!c.msisdn.equals(number))
				continue;
			if (c.eventId == eventId)
				return answer(c.used == 1 ? 23 : 22, codeJson(c));
			count++;
		}
		if (count >= limit)
			return answer(26, "{}");
		Event event = null;
		for (Event e : events)
			if (e.id == eventId)
				event = e;
		if (event == null)
			return answer(1, "{}");
		Code c = new Code();
		c.id = codes.size() + 1;
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 8; i++)
			code.append(Character.forDigit(random.nextInt(36), 36));
		c.code = code.toString();
		c.day = event.day;
		c.groupId = groupsJson().contains("\"2\":1") ? 2 : 1;
		c.eventId = eventId;
		c.msisdn = number;
		codes.add(c);
		return answer(0, codeJson(c));
	}

	private String groupsJson() {
		StringBuilder sb = new StringBuilder("{");
		for (String g : groups.split(",")) {
			String[] kv = g.split(":");
			if (sb.length() > 1)
				sb.append(',');
			sb.append(quote(kv[0])).append(':').append(kv[1]);
		}
		return sb.append('}').toString();
	}

	private String eventsJson() {
		StringBuilder sb = new StringBuilder("[");
		for (Event e : events) {
			if (sb.length() > 1)
				sb.append(',');
			String[] hm = e.time.split(":");
			long start = e.day + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
			sb.append("{\"event_id\":").append(e.id).append(",\"date_start\":").append(start)
				.append(",\"show_id\":").append(e.id).append(",\"idcinema\":").append(Math.abs(e.place.hashCode() % 100))
				.append(",\"event_name\":").append(quote(e.name)).append(",\"show_name\":").append(quote(e.name))
				.append(",\"start_time\":").append(quote(e.time)).append(",\"location\":").append(quote(e.place)).append('}');
		}
		return sb.append(']').toString();
	}

	private String codesJson(String number) {
		StringBuilder sb = new StringBuilder("[");
		for (Code c : codes)
			if (c.msisdn.equals(number)) {
				if (sb.length() > 1)
					sb.append(',');
				sb.append(codeJson(c));
			}
		return sb.append(']').toString();
	}

	private static String codeJson(Code c) {
		return "{\"code_id\":" + c.id + ",\"code\":" + quote(c.code) + ",\"date\":" + c.day + ",\"used\":" + c.used
				+ ",\"group_id\":" + c.groupId + "}";
	}

	private static String answer(int code, String data) {
		return "{\"code\":" + code + ",\"data\":" + data + "}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (form == null || form.isEmpty())
			return m;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private static void sendBytes(HttpExchange ex, int size) throws IOException {
		ex.sendResponseHeaders(200, size);
		try (OutputStream os = ex.getResponseBody()) {
			byte[] chunk = new byte[16384];
			for (int left = size; left > 0; left -= chunk.length)
				os.write(chunk, 0, Math.min(left, chunk.length));
		}
	}
}
