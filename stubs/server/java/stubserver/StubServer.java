// Stand-in for the company's server and the app-update connector, for development and tests only.
// It is NOT the real service: it speaks the wire format the app's network code reads, keeps its
// state in memory (seeded from stubs/server/seed.json, or the file named by -Dstub.seed) and
// computes every answer from the request and that state.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StubServer {

	// error codes the app acts on (AppService.handleResponse, SyncResult)
	public static final int DELETED = 99991, CODE_CHANGED = 99992, RECORD_FIX = 99993, TYPE_CHANGED = 99994;
	// plain failures
	public static final int BAD_REQUEST = 1000, NOT_FOUND = 1001, TAKEN = 1002;

	/** A record received through cause 4. status: "1" check-in, "0" check-out, "-1" location. */
	public static final class Record {
		public final String id, status, latitude, longitude, accuracy, date, checkType, tagId, realTime;

		Record(String id, String status, String latitude, String longitude, String accuracy, String date,
		       String checkType, String tagId, String realTime) {
			this.id = id; this.status = status; this.latitude = latitude; this.longitude = longitude;
			this.accuracy = accuracy; this.date = date; this.checkType = checkType; this.tagId = tagId;
			this.realTime = realTime;
		}

		@Override
		public String toString() {
			return "Record{id=" + id + ", status=" + status + ", lat=" + latitude + ", lng=" + longitude + ", acc=" + accuracy
					+ ", date=" + date + ", ct=" + checkType + ", tid=" + tagId + ", rt=" + realTime + '}';
		}
	}

	private static final class Emp {
		final JsonObject json; // the seed's wire keys: EmployeeID, Code, Type, IsCheckedIn, ...
		final Set<String> oldCodes = new HashSet<>();
		final List<Record> records = new ArrayList<>();
		final Map<String, String> phoneInfo = new LinkedHashMap<>();
		boolean deleted, typeChanged, fixPending;

		Emp(JsonObject json) { this.json = json; }

		String get(String key) { return json.get(key).getAsString(); }
	}

	private final HttpServer http;
	private final JsonObject seed;
	private final List<Emp> employees = new ArrayList<>();
	private final Set<String> taken = new HashSet<>(); // usernames and emails, lower-case
	private final List<Map<String, String>> requests = new ArrayList<>();
	private final byte[] logo;
	private int minVersion, nextRecordId = 1, registered;
	private boolean updateRequired;

	public static StubServer start(int port) throws IOException {
		String path = System.getProperty("stub.seed", "stubs/server/seed.json");
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		return new StubServer(new JsonParser().parse(text).getAsJsonObject(), port);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("stand-in API:       " + s.apiUrl());
		System.out.println("stand-in connector: " + s.connectorUrl());
		System.out.println("company logo:       " + s.logoUrl());
	}

	private StubServer(JsonObject seed, int port) throws IOException {
		this.seed = seed;
		for (JsonElement e : seed.getAsJsonArray("employees")) employees.add(new Emp(e.getAsJsonObject().deepCopy()));
		for (String key : new String[]{"usernames", "emails"})
			for (JsonElement e : seed.getAsJsonArray(key)) taken.add(e.getAsString().toLowerCase(Locale.US));
		JsonObject connector = seed.getAsJsonObject("connector");
		minVersion = connector.get("minVersion").getAsInt();
		updateRequired = connector.get("updateRequired").getAsBoolean();
		logo = makeLogo();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api", ex -> reply(ex, "application/json; charset=utf-8", api(form(ex))));
		http.createContext("/connector", ex -> reply(ex, "text/plain; charset=utf-8", connector(form(ex))));
		http.createContext("/logo.png", ex -> reply(ex, "image/png", logo));
		http.start();
	}

	public int port() { return http.getAddress().getPort(); }

	public String apiUrl() { return baseUrl() + "/api"; }

	public String connectorUrl() { return baseUrl() + "/connector"; }

	public String logoUrl() { return baseUrl() + "/logo.png"; }

	public void stop() { http.stop(0); }

	private String baseUrl() { return "http://127.0.0.1:" + port(); }

	// ---- admin operations (tests change the server's state with these) ----

	public synchronized void deleteEmployee(String code) { find(code).deleted = true; }

	public synchronized void changeCode(String oldCode, String newCode) {
		Emp e = find(oldCode);
		e.oldCodes.add(oldCode);
		e.json.addProperty("Code", newCode);
	}

	/** type "1" GEO, "2" TAG, "3" BOTH; the next sync answers 99994 unless the employee is fetched first. */
	public synchronized void changeType(String code, String type) {
		Emp e = find(code);
		e.json.addProperty("Type", type);
		e.typeChanged = true;
	}

	/** The next sync of this employee answers 99993 (once). */
	public synchronized void requestRecordFix(String code) { find(code).fixPending = true; }

	public synchronized void setUpdateRequired(boolean required) { updateRequired = required; }

	public synchronized void setMinVersion(int version) { minVersion = version; }

	// ---- read access for tests ----

	public synchronized List<Record> records(String code) { return new ArrayList<>(find(code).records); }

	public synchronized boolean isCheckedIn(String code) { return find(code).get("IsCheckedIn").equals("1"); }

	public synchronized String employeeId(String code) { return find(code).get("EmployeeID"); }

	public synchronized Map<String, String> phoneInfo(String code) { return new LinkedHashMap<>(find(code).phoneInfo); }

	public synchronized boolean isTaken(String usernameOrEmail) { return taken.contains(lower(usernameOrEmail)); }

	/** Every form posted to the API path, in order (with cause and Token). */
	public synchronized List<Map<String, String>> requests() { return new ArrayList<>(requests); }

	private Emp find(String code) {
		for (Emp e : employees) if (e.get("Code").equals(code) || e.oldCodes.contains(code)) return e;
		throw new IllegalArgumentException("no employee with code " + code);
	}

	// ---- the API: one path, form-encoded POST with "cause" ----

	private synchronized String api(Map<String, String> p) {
		requests.add(p);
		String cause = p.containsKey("cause") ? p.get("cause") : "";
		try {
			switch (cause) {
				case "1": case "2": return employee(p.get("employeeCode"), Integer.parseInt(cause));
				case "3": return tags(p.get("employeeId"));
				case "4": return sync(p);
				case "5": return lastRecord(p.get("employeeId"));
				case "8": return ok(8, seed.get("plans"));
				case "9": return ok(9, seed.get("domains"));
				case "10": return ok(10, seed.get("countries"));
				case "11": return availability(p);
				case "12": return register(p);
				case "14": return history(p);
				case "17": return savePhoneInfo(p);
				default: return error(BAD_REQUEST, "unknown cause '" + cause + "'");
			}
		} catch (RuntimeException ex) {
			return error(BAD_REQUEST, "bad request: " + ex);
		}
	}

	/** Causes 1 (sign-in) and 2 (refresh): the employee with this code, with the company's data. */
	private String employee(String code, int cause) {
		for (Emp e : employees) {
			if (e.get("Code").equals(code)) {
				if (e.deleted) return error(DELETED, "employee deleted");
				e.typeChanged = false; // the client now has the current type
				JsonObject o = e.json.deepCopy();
				for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("company").entrySet()) o.add(c.getKey(), c.getValue());
				o.addProperty("Logo", logoUrl());
				return ok(cause, array(o));
			}
		}
		for (Emp e : employees) if (e.oldCodes.contains(code)) return error(CODE_CHANGED, "employee code changed");
		return error(NOT_FOUND, "no employee with code '" + code + "'");
	}

	/** An employee for an id the client got from this server; an unknown id counts as deleted. */
	private Emp active(String id) {
		for (Emp e : employees) if (e.get("EmployeeID").equals(id)) return e.deleted ? null : e;
		return null;
	}

	/** Cause 3: the company's tags (codes lower-case). */
	private String tags(String employeeId) {
		if (active(employeeId) == null) return error(DELETED, "employee deleted");
		return ok(3, seed.get("tags"));
	}

	/** Cause 4: data is a JSON array of JSON strings, each a record object (RecordJsonWriter). */
	private String sync(Map<String, String> p) {
		Emp e = active(p.get("employeeId"));
		if (e == null) return error(DELETED, "employee deleted");
		if (!e.get("Code").equals(p.get("employeeCode"))) return error(CODE_CHANGED, "employee code changed");
		List<JsonObject> batch = new ArrayList<>();
		for (JsonElement s : new JsonParser().parse(p.get("data")).getAsJsonArray())
			batch.add(new JsonParser().parse(s.getAsString()).getAsJsonObject());
		String type = e.get("Type");
		boolean typeMismatch = e.typeChanged; // a check type the employee's type no longer allows also counts
		for (JsonObject r : batch) if (r.has("ct") && !type.equals("3") && !type.equals(str(r, "ct", ""))) typeMismatch = true;
		if (typeMismatch) {
			e.typeChanged = false;
			return error(TYPE_CHANGED, "employee type changed to " + type);
		}
		if (e.fixPending) {
			e.fixPending = false;
			return error(RECORD_FIX, "record fix requested");
		}
		// checkStatus is the first record's status; later check records toggle the employee's state.
		// A record without "ct" is a location record, or a check of a real-time employee when first.
		String first = p.get("checkStatus"), status = e.get("IsCheckedIn");
		boolean firstIsCheck = "0".equals(first) || "1".equals(first);
		for (int i = 0; i < batch.size(); i++) {
			JsonObject r = batch.get(i);
			boolean check = r.has("ct") || (i == 0 && firstIsCheck);
			String s = "-1";
			if (check) status = s = (i == 0 && firstIsCheck) ? first : ("1".equals(status) ? "0" : "1");
			String ct = check ? str(r, "ct", "2".equals(type) ? "2" : "1") : "0";
			e.records.add(new Record(String.valueOf(nextRecordId++), s, str(r, "lt", ""), str(r, "ln", ""), str(r, "ac", ""),
					str(r, "dt", ""), ct, str(r, "tid", "0"), str(r, "rt", "1")));
		}
		e.json.addProperty("IsCheckedIn", status);
		JsonObject body = new JsonObject();
		body.addProperty("code", 0);
		body.addProperty("message", batch.size() + " records saved");
		return ok(4, body);
	}

	/** Cause 5: the employee's last check record, or [] (the keys the client reads, In and Out, carry it). */
	private String lastRecord(String employeeId) {
		Emp e = active(employeeId);
		if (e == null) return error(DELETED, "employee deleted");
		JsonArray a = new JsonArray();
		for (int i = e.records.size() - 1; i >= 0 && a.size() == 0; i--) {
			Record r = e.records.get(i);
			if (r.status.equals("-1")) continue;
			JsonObject o = new JsonObject();
			o.addProperty("ID", r.id);
			o.addProperty("EmployeeID", employeeId);
			o.addProperty("Type", r.checkType);
			o.addProperty("IsCheckedIn", r.status);
			o.addProperty("Feedback", "None");
			o.addProperty("tagID", r.tagId);
			o.addProperty("IsRealTime", r.realTime);
			for (String side : new String[]{"In", "Out"}) {
				o.addProperty("Latitude" + side, r.latitude);
				o.addProperty("Longitude" + side, r.longitude);
				o.addProperty("Accuracy" + side, r.accuracy);
				o.addProperty("Date" + side, r.date);
			}
			a.add(o);
		}
		return ok(5, a);
	}

	/** Cause 14: check-ins paired with the following check-out, filtered by from/to; with neither, the current month. */
	private String history(Map<String, String> p) {
		Emp e = active(p.get("id"));
		if (e == null) return error(DELETED, "employee deleted");
		Date from = date(p.get("from")), to = date(p.get("to"));
		if (from == null && to == null) {
			Calendar month = Calendar.getInstance();
			month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
			month.set(Calendar.MILLISECOND, 0);
			from = month.getTime();
		}
		JsonArray rows = new JsonArray();
		JsonObject open = null;
		for (Record r : e.records) {
			if (r.status.equals("-1")) continue;
			if (r.status.equals("1") || open == null) {
				open = new JsonObject();
				boolean in = r.status.equals("1");
				open.addProperty("DateIn", in ? r.date : "");
				open.addProperty("LocationIn", in ? place(r) : "");
				open.addProperty("DateOut", "");
				open.addProperty("LocationOut", "");
				Date d = date(in ? r.date : "");
				if (d == null ? from == null && to == null : (from == null || !d.before(from)) && (to == null || !d.after(to)))
					rows.add(open);
			}
			if (r.status.equals("0")) {
				open.addProperty("DateOut", r.date);
				open.addProperty("LocationOut", place(r));
				open = null;
			}
		}
		return ok(14, rows);
	}

	/** Cause 11 (raw): [usernameTaken, emailTaken]. */
	private String availability(Map<String, String> p) {
		JsonArray a = new JsonArray();
		a.add(taken.contains(lower(p.get("username"))));
		a.add(taken.contains(lower(p.get("email"))));
		return a.toString();
	}

	/** Cause 12 (raw body, envelope shape): registers a company; afterwards its username and email are taken. */
	private String register(Map<String, String> p) {
		for (String key : new String[]{"name", "username", "email", "pass"})
			if (lower(p.get(key)).trim().isEmpty()) return error(BAD_REQUEST, key + " is required");
		if (!hasId("plans", p.get("planId")) || !hasId("countries", p.get("countryId")) || !hasId("domains", p.get("domainId")))
			return error(BAD_REQUEST, "unknown plan, country or domain");
		if (taken.contains(lower(p.get("username"))) || taken.contains(lower(p.get("email"))))
			return error(TAKEN, "username or email already taken");
		taken.add(lower(p.get("username")));
		taken.add(lower(p.get("email")));
		JsonObject o = new JsonObject();
		o.addProperty("CompanyID", String.valueOf(++registered));
		o.addProperty("Name", p.get("name"));
		return ok(12, array(o));
	}

	/** Cause 17 (raw): stores the phone's info for the employee; "true" when the employee exists. */
	private String savePhoneInfo(Map<String, String> p) {
		Emp e = active(p.get("intendedId"));
		if (e == null) return "false";
		e.phoneInfo.clear();
		e.phoneInfo.putAll(p);
		for (String key : new String[]{"cause", "Token", "type", "intendedId"}) e.phoneInfo.remove(key);
		return "true";
	}

	/** The update check: "true" when the seed/admin says so or the posted version is below the minimum. */
	private synchronized String connector(Map<String, String> p) {
		String v = p.containsKey("versionCode") ? p.get("versionCode") : p.get("version");
		boolean old = false;
		try {
			old = v != null && Integer.parseInt(v.trim()) < minVersion;
		} catch (NumberFormatException ignored) {
			// not a version code: only updateRequired decides
		}
		return String.valueOf(updateRequired || old);
	}

	// ---- helpers ----

	private static String ok(int cause, JsonElement info) {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.addProperty("id", cause);
		o.add("info", info);
		return o.toString();
	}

	private static String error(int code, String message) {
		JsonObject info = new JsonObject();
		info.addProperty("code", code);
		info.addProperty("message", message);
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("id", 0);
		o.add("info", info);
		return o.toString();
	}

	private static JsonArray array(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	private static String str(JsonObject o, String key, String fallback) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
	}

	private static String lower(String s) { return s == null ? "" : s.toLowerCase(Locale.US); }

	private boolean hasId(String list, String id) {
		for (JsonElement e : seed.getAsJsonArray(list)) if (e.getAsJsonObject().get("ID").getAsString().equals(id)) return true;
		return false;
	}

	private static String place(Record r) {
		return "2".equals(r.checkType) ? "tag " + r.tagId : r.latitude + ", " + r.longitude;
	}

	/** Reads "2016-05-01 08:00:00" and the client's unpadded "2016-5-1 00:00:00"; null when absent or bad. */
	private static Date date(String s) {
		if (s == null || s.trim().isEmpty()) return null;
		try {
			return new SimpleDateFormat("y-M-d H:m:s", Locale.US).parse(s.trim());
		} catch (ParseException ex) {
			return null;
		}
	}

	/** Query string and form body together. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
					i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	private static void reply(HttpExchange ex, String type, String body) throws IOException {
		reply(ex, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 64x64 logo (a dark slate disc with a muted blue-grey bar, so the palette finds dark and muted swatches), drawn pixel by pixel. */
	private static byte[] makeLogo() throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++) {
				int dx = x - 32, dy = y - 32;
				boolean disc = dx * dx + dy * dy < 30 * 30, bar = Math.abs(dx) < 4 && Math.abs(dy) < 18;
				img.setRGB(x, y, bar ? 0xFF607D8B : disc ? 0xFF263238 : 0);
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
