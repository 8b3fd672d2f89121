package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifilist.core.NetworkConstants;
import vn.tordavio.wifilist.core.TileUtils;

/**
 * Stand-in for the app's server and its check host, which belong to the app's maker and can't be
 * had: a small HTTP server on loopback doing their work on the JSON that the app sends.
 * <ul>
 * <li>POST /wifi: a request's "client" part gets a uid (the same one for the same client); "nets"
 * stores each network sent; "map get" answers each square with the stored networks and the seed
 * hotspots in it, keyed as TileUtils keys squares; "wifi my review get" answers the review stored
 * for that point, if any; "wifi log add" stores the record.</li>
 * <li>GET NetworkConstants.CHECK_PATH: the marker line, then the caller's address.</li>
 * </ul>
 * The seed file, stubs/server/seed.json, holds a few hotspots ("points", in MapPoint's JSON) and
 * reviews ("reviews", in MapReview's JSON).
 */
public class AppServer implements HttpHandler {
	private final HttpServer http;
	private final Map<String, Long> uids = new LinkedHashMap<>();
	private final Map<String, JSONObject> nets = new LinkedHashMap<>();
	private final List<JSONObject> seedPoints = new ArrayList<>();
	private final Map<String, JSONObject> reviews = new LinkedHashMap<>();
	private final List<JSONObject> logRecords = new ArrayList<>();

	private AppServer(int port, String seedFile) throws IOException, JSONException {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		JSONArray points = seed.getJSONArray("points");
		for (int i = 0; i < points.length(); i++)
			seedPoints.add(points.getJSONObject(i));
		JSONArray seedReviews = seed.getJSONArray("reviews");
		for (int i = 0; i < seedReviews.length(); i++)
			reviews.put(keyOf(seedReviews.getJSONObject(i).getJSONObject("point")), seedReviews.getJSONObject(i));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	/** Starts the server on loopback at the port, with the seed file. */
	public static AppServer start(int port, String seedFile) throws IOException, JSONException {
		return new AppServer(port, seedFile);
	}

	public void stop() {
		http.stop(0);
	}

	/** The networks stored from "nets", by ssid:bssid. */
	public synchronized Map<String, JSONObject> getNets() {
		return new LinkedHashMap<>(nets);
	}

	/** The records stored from "wifi log add", oldest first. */
	public synchronized List<JSONObject> getLogRecords() {
		return new ArrayList<>(logRecords);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String body;
		int status = 200;
		if (path.equals(NetworkConstants.CHECK_PATH)) {
			body = NetworkConstants.CHECK_MARKER + "\n" + exchange.getRemoteAddress().getAddress().getHostAddress() + "\n";
		} else if (path.equals("/wifi") && exchange.getRequestMethod().equals("POST")) {
			try {
				body = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
			} catch (JSONException e) {
				status = 400;
				body = e.getMessage();
			}
		} else {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	synchronized JSONObject answer(JSONObject request) throws JSONException {
		JSONObject response = new JSONObject();
		if (request.has("client")) {
			String client = request.getJSONObject("client").toString();
			if (!uids.containsKey(client))
				uids.put(client, 1000L + uids.size());
			response.put("client", new JSONObject().put("uid", String.valueOf(uids.get(client))));
		}
		JSONArray answers = new JSONArray();
		JSONArray messages = request.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++) {
			JSONObject message = messages.getJSONObject(i);
			String action = message.optString("a");
			if (action.equals("nets")) {
				JSONArray sent = message.getJSONArray("nets");
				for (int j = 0; j < sent.length(); j++)
					nets.put(keyOf(sent.getJSONObject(j)), sent.getJSONObject(j));
				answers.put(new JSONObject().put("a", action).put("count", sent.length()));
			} else if (action.equals("map get")) {
				JSONArray squares = message.getJSONArray("squares");
				for (int j = 0; j < squares.length(); j++)
					answers.put(square(squares.getString(j)));
			} else if (action.equals("wifi my review get")) {
				JSONObject review = reviews.get(keyOf(message.getJSONObject("point")));
				answers.put(review == null ? new JSONObject() : new JSONObject().put("review", review));
			} else if (action.equals("wifi log add")) {
				logRecords.add(message.getJSONObject("record"));
				answers.put(new JSONObject().put("a", action));
			}
		}
		response.put("messages", answers);
		return response;
	}

	/** One square "zoom:x:y" with the points that fall in it; flags 1 asks the app to keep all. */
	private JSONObject square(String key) throws JSONException {
		String[] parts = key.split(":");
		int zoom = Integer.parseInt(parts[0]);
		JSONArray points = new JSONArray();
		for (JSONObject net : nets.values()) {
			if (net.has("x") && inSquare(net.getDouble("x"), net.getDouble("y"), zoom, parts))
				points.put(pointOf(net));
		}
		for (JSONObject point : seedPoints) {
			if (inSquare(point.getDouble("x"), point.getDouble("y"), zoom, parts))
				points.put(point);
		}
		return new JSONObject().put("square", key).put("flags", 1).put("points", points);
	}

	private static boolean inSquare(double lon, double lat, int zoom, String[] parts) {
		return TileUtils.lonToTile(lon, zoom) == Long.parseLong(parts[1])
				&& TileUtils.latToTile(lat, zoom) == Long.parseLong(parts[2]);
	}

	/** A network as a map point: its type is the point's priority, its level the strength 1..3. */
	private static JSONObject pointOf(JSONObject net) throws JSONException {
		int level = net.optInt("level", -100);
		return new JSONObject()
				.put("x", net.getDouble("x"))
				.put("y", net.getDouble("y"))
				.put("t", "p")
				.put("n", net.getString("ssid"))
				.put("p", net.optInt("type", 0))
				.put("r", level > -70 ? 3 : level > -80 ? 2 : 1)
				.put("c", 1)
				.put("id", new JSONObject().put("ssid", net.getString("ssid")).put("bssid", net.getString("bssid")));
	}

	private static String keyOf(JSONObject id) throws JSONException {
		return id.getString("ssid") + ":" + id.getString("bssid");
	}

	/** Runs the server until the process is stopped: java stubserver.AppServer [port] [seed file]. */
	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18431, args.length > 1 ? args[1] : "stubs/server/seed.json");
	}
}
