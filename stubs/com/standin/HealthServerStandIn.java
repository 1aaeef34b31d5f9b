/*
 * Stand-in for the health data server that WristbandUtil talks to (R.string.wristband_server_url), a plain
 * in-process HTTP host on 127.0.0.1:9521, not a rebuild of it. It keeps its state in memory, seeded from
 * health_seed.properties.
 * - POST /oauth2/3rdPartyAuth.php: a LoginRequest with the user's account and password (checked against the
 *   platform server stand-in's accounts) answers 302 to redirect_uri?code=…&state=…; else 401.
 * - POST /oauth2/token.php: client "app:app" (Basic) and a code it issued (once) answer an access_token.
 * - POST /3rdParty/Resource.php: with the user's token, AddSmartBraceletData stores a reading (step,
 *   heartRate, or bloodPressure1/2) of wristband data.id, dated now; GetSmartBraceletData answers the readings
 *   of request.id of dataType 1/2/3 between beginDatetime and endDatetime, newest first, page/limit. A bad
 *   token answers 401 {"error":"invalid_token"}.
 * Whoever runs the app here (the tests) calls start() first; reset() drops what the app stored (readings, codes,
 * tokens) and seeds again.
 */
package com.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldeto.api.StandInAccount;
import com.seldeto.api.StandInServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Serves three JSON endpoints from an in-process HttpServer. Each handler reads the whole body
 * through body(), which gives an empty object for bad JSON, and answers through reply(), so a
 * missing field reads as "" through str(). A LoginRequest puts a one-time code in s_hmCodes.
 * token() removes that code before it checks the client, then maps a new token to the code's user
 * in s_hmTokens. resource() accepts only a token mapped to the same userId. seed() turns each
 * comma-separated entry of a type's property into one reading, split on '/', at 12:00:00 on
 * consecutive past days, the last being yesterday. readings() filters by string comparison of the
 * fixed-width "yyyy-MM-dd HH:mm:ss" times and pages by index, newest first, so page 2 with limit 7
 * gives the eighth to fourteenth matches.
 */
public final class HealthServerStandIn {
	public static final int PORT = 9521;
	private static final String[] KEYS = {null, "step", "heartRate", "bloodPressure"};
	private static HttpServer s_server;

	/** One reading: wristband, type (1 step, 2 heart rate, 3 blood pressure), time, values. */
	private static final class Reading {
		String m_strBand;
		int m_s32Type;
		String m_strDt;
		String[] m_arrayValues;
	}

	private static final List<Reading> s_listReadings = new ArrayList<Reading>();
	private static final Map<String, String> s_hmCodes = new HashMap<String, String>();
	private static final Map<String, String> s_hmTokens = new HashMap<String, String>();

	private HealthServerStandIn() {
	}

	public static synchronized void start() throws IOException {
		if (s_server != null) {
			return;
		}
		reset();
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (java.net.BindException e) {
			throw new IOException("port " + PORT + " is taken (another run of the stand-in?)", e);
		}
		server.createContext("/oauth2/3rdPartyAuth.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				authorize(exchange);
			}
		});
		server.createContext("/oauth2/token.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				token(exchange);
			}
		});
		server.createContext("/3rdParty/Resource.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				resource(exchange);
			}
		});
		server.start();
		s_server = server;
	}

	private static String format(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(calendar.getTime());
	}

	public static synchronized void reset() throws IOException {
		s_listReadings.clear();
		s_hmCodes.clear();
		s_hmTokens.clear();
		seed();
	}

	private static void seed() throws IOException {
		Properties p = new Properties();
		try (InputStream in = HealthServerStandIn.class.getResourceAsStream("health_seed.properties")) {
			p.load(in);
		}
		for (int s32Type = 1; s32Type < KEYS.length; s32Type++) {
			String[] arrayDays = p.getProperty(KEYS[s32Type]).split(",");
			for (int i = 0; i < arrayDays.length; i++) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, i - arrayDays.length);
				calendar.set(Calendar.HOUR_OF_DAY, 12);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				Reading reading = new Reading();
				reading.m_strBand = p.getProperty("band");
				reading.m_s32Type = s32Type;
				reading.m_strDt = format(calendar);
				reading.m_arrayValues = arrayDays[i].trim().split("/");
				s_listReadings.add(reading);
			}
		}
	}

	private static JsonObject body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		try {
			return JsonParser.parseString(new String(out.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	private static String query(HttpExchange exchange, String strKey) throws IOException {
		String strQuery = exchange.getRequestURI().getRawQuery();
		if (strQuery != null) {
			for (String strPair : strQuery.split("&")) {
				int i = strPair.indexOf('=');
				if (i > 0 && strPair.substring(0, i).equals(strKey)) {
					return URLDecoder.decode(strPair.substring(i + 1), "UTF-8");
				}
			}
		}
		return "";
	}

	private static String str(JsonObject o, String... path) {
		for (int i = 0; i < path.length - 1; i++) {
			if (o == null || !o.has(path[i]) || !o.get(path[i]).isJsonObject()) {
				return "";
			}
			o = o.getAsJsonObject(path[i]);
		}
		String strKey = path[path.length - 1];
		return o != null && o.has(strKey) && !o.get(strKey).isJsonNull() ? o.get(strKey).getAsString() : "";
	}

	private static void authorize(HttpExchange exchange) throws IOException {
		JsonObject req = body(exchange);
		String strUser = str(req, "session", "user", "userId");
		StandInAccount account = StandInServer.get().account(strUser);
		if (!"LoginRequest".equals(str(req, "request", "type")) || account == null
				|| !account.m_strPsw.equals(str(req, "session", "user", "userPwd"))) {
			reply(exchange, 401, "{\"error\":\"access_denied\"}");
			return;
		}
		String strCode = UUID.randomUUID().toString().replace("-", "");
		synchronized (HealthServerStandIn.class) {
			s_hmCodes.put(strCode, strUser);
		}
		exchange.getResponseHeaders().add("Location", query(exchange, "redirect_uri") + "?code=" + strCode + "&state="
				+ query(exchange, "state"));
		reply(exchange, 302, "");
	}

	private static void token(HttpExchange exchange) throws IOException {
		JsonObject req = body(exchange);
		String strAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
		String strClient = strAuthorization != null && strAuthorization.startsWith("Basic ")
				? new String(Base64.getDecoder().decode(strAuthorization.substring(6).trim()), StandardCharsets.UTF_8) : "";
		String strUser;
		synchronized (HealthServerStandIn.class) {
			strUser = s_hmCodes.remove(str(req, "code"));
		}
		if (!"app:app".equals(strClient)) {
			reply(exchange, 401, "{\"error\":\"invalid_client\"}");
		} else if (strUser == null || !"authorization_code".equals(str(req, "grant_type"))) {
			reply(exchange, 400, "{\"error\":\"invalid_grant\"}");
		} else {
			String strToken = UUID.randomUUID().toString().replace("-", "");
			synchronized (HealthServerStandIn.class) {
				s_hmTokens.put(strToken, strUser);
			}
			reply(exchange, 200, "{\"access_token\":\"" + strToken + "\",\"token_type\":\"Bearer\",\"expires_in\":3600}");
		}
	}

	private static void resource(HttpExchange exchange) throws IOException {
		JsonObject req = body(exchange);
		String strUser = str(req, "session", "user", "userId");
		synchronized (HealthServerStandIn.class) {
			if (strUser.isEmpty() || !strUser.equals(s_hmTokens.get(str(req, "session", "user", "accessToken")))) {
				reply(exchange, 401, "{\"error\":\"invalid_token\"}");
				return;
			}
			String strType = str(req, "request", "type");
			if ("AddSmartBraceletData".equals(strType)) {
				JsonObject data = req.getAsJsonObject("request").getAsJsonObject("data");
				Reading reading = new Reading();
				reading.m_strBand = str(data, "id");
				reading.m_strDt = format(Calendar.getInstance());
				if (data.has("step")) {
					reading.m_s32Type = 1;
					reading.m_arrayValues = new String[] {str(data, "step")};
				} else if (data.has("heartRate")) {
					reading.m_s32Type = 2;
					reading.m_arrayValues = new String[] {str(data, "heartRate")};
				} else if (data.has("bloodPressure1")) {
					reading.m_s32Type = 3;
					reading.m_arrayValues = new String[] {str(data, "bloodPressure1"), str(data, "bloodPressure2")};
				} else {
					reply(exchange, 200, "{\"response\":{\"ret\":1}}");
					return;
				}
				s_listReadings.add(reading);
				reply(exchange, 200, "{\"response\":{\"ret\":0}}");
			} else if ("GetSmartBraceletData".equals(strType)) {
				reply(exchange, 200, readings(req.getAsJsonObject("request")));
			} else {
				reply(exchange, 200, "{\"response\":{\"ret\":1}}");
			}
		}
	}

	private static String readings(JsonObject request) {
		String strBand = str(request, "id");
		int s32Type = request.has("dataType") ? request.get("dataType").getAsInt() : 0;
		int s32Page = request.has("page") ? Math.max(1, request.get("page").getAsInt()) : 1;
		int s32Limit = request.has("limit") ? Math.max(1, request.get("limit").getAsInt()) : 7;
		String strBegin = str(request, "beginDatetime"), strEnd = str(request, "endDatetime");
		List<Reading> listFound = new ArrayList<Reading>();
		for (Reading reading : s_listReadings) {
			if (reading.m_strBand.equals(strBand) && reading.m_s32Type == s32Type
					&& reading.m_strDt.compareTo(strBegin) >= 0 && reading.m_strDt.compareTo(strEnd) <= 0) {
				listFound.add(reading);
			}
		}
		listFound.sort((a, b) -> b.m_strDt.compareTo(a.m_strDt));
		JsonArray data = new JsonArray();
		for (int i = (s32Page - 1) * s32Limit; i < listFound.size() && i < s32Page * s32Limit; i++) {
			Reading reading = listFound.get(i);
			JsonObject item = new JsonObject();
			if (s32Type == 3) {
				item.addProperty("bloodPressure1", reading.m_arrayValues[0]);
				item.addProperty("bloodPressure2", reading.m_arrayValues[1]);
			} else {
				item.addProperty(KEYS[s32Type], reading.m_arrayValues[0]);
			}
			item.addProperty("dt", reading.m_strDt);
			data.add(item);
		}
		JsonObject response = new JsonObject();
		response.addProperty("ret", 0);
		response.addProperty("total", listFound.size());
		JsonObject reply = new JsonObject();
		reply.add("response", response);
		reply.add("data", data);
		return reply.toString();
	}

	private static void reply(HttpExchange exchange, int s32Code, String strBody) throws IOException {
		byte[] body = strBody.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(s32Code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
