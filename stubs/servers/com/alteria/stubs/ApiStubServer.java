/*
 * Stand-in for the app's server (ServiceConfiguration.WS_BASE_URL and GetAppConfigAction's base URL),
 * used by the tests and the README start command; not the real server. It answers
 * GET <base>?action=<name>&<params> on 127.0.0.1:8080/eliminatorias/eliminatorias (news.json,
 * matches.json, match_cast.json, team.json, player.json, top_scores.json) and on
 * 127.0.0.1:80/scoreboard (appconfig), and serves the pictures its data names at
 * 127.0.0.1:8080/eliminatorias/images/<name>.png. Every answer is built from stubs/api-data.json
 * (read from the working directory) and the request; the host names reach it through the hosts file.
 */
package com.alteria.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiStubServer {

	public static final String DATA_FILE = "stubs/api-data.json";

	private static final String IMAGES_PATH = "/eliminatorias/images/";
	private static final Pattern IMAGE_URL = Pattern.compile("http://[^/]+:8080" + IMAGES_PATH + "(\\w+)\\.png");
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

	private final JsonObject data;
	/** Picture name (without .png) to PNG bytes, one for each picture URL found in the data. */
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final HttpServer api;
	private final HttpServer scoreboard;

	private ApiStubServer(JsonObject data) throws IOException {
		this.data = data;
		prepareData();
		System.setProperty("java.awt.headless", "true");
		findImages(data);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		api = HttpServer.create(new InetSocketAddress(loopback, 8080), 0);
		api.createContext("/eliminatorias/eliminatorias", exchange -> sendJson(exchange, answerApi(query(exchange))));
		api.createContext(IMAGES_PATH, this::sendImage);
		scoreboard = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
		scoreboard.createContext("/scoreboard", exchange -> sendJson(exchange, answerScoreboard(query(exchange))));
	}

	/**
	 * Reads stubs/api-data.json and starts answering on both ports.
	 */
	public static ApiStubServer start() throws IOException {
		JsonObject data;
		try (Reader in = new InputStreamReader(new FileInputStream(DATA_FILE), StandardCharsets.UTF_8)) {
			data = new JsonParser().parse(in).getAsJsonObject();
		}
		ApiStubServer server = new ApiStubServer(data);
		server.api.start();
		server.scoreboard.start();
		return server;
	}

	public void stop() {
		api.stop(0);
		scoreboard.stop(0);
	}

	/**
	 * Puts the data in the form the app's classes read: dates as Calendar objects, the date number
	 * as a ChampionshipDateData, and each player's team.
	 */
	private void prepareData() {
		for (JsonElement news : data.getAsJsonArray("news")) {
			replaceDate(news.getAsJsonObject(), "date");
		}
		for (JsonElement element : data.getAsJsonArray("matches")) {
			JsonObject match = element.getAsJsonObject();
			replaceDate(match, "date");
			JsonObject dateNumber = new JsonObject();
			dateNumber.add("championshipDateNumber", match.get("matchDateNumber"));
			match.add("matchDateNumber", dateNumber);
		}
		for (JsonElement team : data.getAsJsonArray("teams")) {
			for (JsonElement player : team.getAsJsonObject().getAsJsonArray("teamPlayers")) {
				player.getAsJsonObject().add("playerTeam", team.getAsJsonObject().get("teamName"));
			}
		}
	}

	private static void replaceDate(JsonObject object, String field) {
		object.add(field, calendar(object.get(field).getAsString()));
	}

	/**
	 * "dd/MM/yyyy HH:mm:ss" as Gson writes a Calendar (month from 0).
	 */
	private static JsonObject calendar(String text) {
		LocalDateTime time = LocalDateTime.parse(text, DATE_FORMAT);
		JsonObject calendar = new JsonObject();
		calendar.addProperty("year", time.getYear());
		calendar.addProperty("month", time.getMonthValue() - 1);
		calendar.addProperty("dayOfMonth", time.getDayOfMonth());
		calendar.addProperty("hourOfDay", time.getHour());
		calendar.addProperty("minute", time.getMinute());
		calendar.addProperty("second", time.getSecond());
		return calendar;
	}

	/**
	 * Makes a small solid-colour PNG for every picture URL in the data.
	 */
	private void findImages(JsonElement element) throws IOException {
		if (element.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
				findImages(entry.getValue());
			}
		} else if (element.isJsonArray()) {
			for (JsonElement item : element.getAsJsonArray()) {
				findImages(item);
			}
		} else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
			Matcher matcher = IMAGE_URL.matcher(element.getAsString());
			if (matcher.matches() && !images.containsKey(matcher.group(1))) {
				BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
				Graphics2D graphics = image.createGraphics();
				graphics.setColor(new Color(matcher.group(1).hashCode() & 0xFFFFFF));
				graphics.fillRect(0, 0, 96, 96);
				graphics.dispose();
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				images.put(matcher.group(1), png.toByteArray());
			}
		}
	}

	private JsonObject answerApi(Map<String, String> query) {
		String action = String.valueOf(query.get("action"));
		JsonObject response = ok();
		if (action.equals("news.json")) {
			response.add("matches", data.get("news"));
		} else if (action.equals("matches.json")) {
			response.add("matches", data.get("matches"));
			response.add("lastUpdate", calendar(data.get("matchesLastUpdate").getAsString()));
		} else if (action.equals("top_scores.json")) {
			response.add("scorers", data.get("scorers"));
			response.add("lastUpdate", calendar(data.get("scorersLastUpdate").getAsString()));
		} else if (action.equals("match_cast.json")) {
			String matchId = query.get("matchId");
			if (find(data.getAsJsonArray("matches"), "matchId", matchId) == null) {
				return error(2, "No se encontró el partido " + matchId);
			}
			JsonElement cast = data.getAsJsonObject("matchCast").get(matchId);
			response.add("matchCast", cast != null ? cast : new JsonArray());
		} else if (action.equals("team.json")) {
			JsonObject team = find(data.getAsJsonArray("teams"), "teamName", query.get("playerTeam"));
			if (team == null) {
				return error(2, "No se encontró el equipo " + query.get("playerTeam"));
			}
			response.add("teamData", team);
		} else if (action.equals("player.json")) {
			JsonObject team = find(data.getAsJsonArray("teams"), "teamName", query.get("playerTeam"));
			JsonObject player = team == null ? null
					: find(team.getAsJsonArray("teamPlayers"), "playerName", query.get("playerName"));
			if (player == null) {
				return error(2, "No se encontró el jugador " + query.get("playerName") + " de " + query.get("playerTeam"));
			}
			response.add("playerData", player);
		} else {
			return error(3, "Acción desconocida: " + action);
		}
		return response;
	}

	private JsonObject answerScoreboard(Map<String, String> query) {
		if (!"appconfig".equals(query.get("action"))) {
			return error(3, "Acción desconocida: " + query.get("action"));
		}
		JsonObject app = find(data.getAsJsonArray("apps"), "app", query.get("app"));
		if (app == null) {
			return error(2, "La aplicación " + query.get("app") + " no está registrada");
		}
		JsonObject response = ok();
		response.add("appName", app.get("appName"));
		response.add("actions", app.get("actions"));
		return response;
	}

	/**
	 * The first object of the list whose field, as text, equals the value (null when none does).
	 */
	private static JsonObject find(JsonArray list, String field, String value) {
		for (JsonElement element : list) {
			JsonElement fieldValue = element.getAsJsonObject().get(field);
			if (fieldValue != null && fieldValue.getAsString().equals(value)) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonObject ok() {
		return error(1, "");
	}

	private static JsonObject error(int code, String message) {
		JsonObject response = new JsonObject();
		response.addProperty("respondeCode", code);
		response.addProperty("responseMsg", message);
		return response;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	/**
	 * Non-ASCII characters go out as \\u escapes, so the app reads them whatever its default charset.
	 */
	private static void sendJson(HttpExchange exchange, JsonObject response) throws IOException {
		StringBuilder json = new StringBuilder();
		for (char c : new Gson().toJson(response).toCharArray()) {
			json.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.US_ASCII));
	}

	private void sendImage(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(IMAGES_PATH.length());
		byte[] image = name.endsWith(".png") ? images.get(name.substring(0, name.length() - 4)) : null;
		if (image == null) {
			send(exchange, 404, "text/plain; charset=UTF-8", ("No existe la imagen " + name).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "image/png", image);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
