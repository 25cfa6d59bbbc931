// Stands in for every server the plug-in talks to: the violation platform API, the car server, the
// car data service and the image hosts. A small HTTP server on 127.0.0.1; the net stand-in sends
// every request here (setting calbedor.net.server), keeping path and query, so requests are told
// apart by their path. Data: the file named by the setting replacement.data, else
// stubs/server/data.json (relative to the working directory).
package replacement.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ReplacementServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** "-ts0-b12.html" style parameters, as URLFormatter may put them into the path. */
	private static final Pattern PATH_PARAM = Pattern.compile("-([a-z]+)([^-./]*)");

	private final HttpServer server;
	private final ExecutorService executor;
	private final ServerData data;
	private final ViolationDesk desk;
	private final List<String> paths = new CopyOnWriteArrayList<>();

	private ReplacementServer() throws IOException {
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		data = new ServerData(System.getProperty("replacement.data", "stubs/server/data.json"), baseUrl());
		desk = new ViolationDesk(data, baseUrl(), port());
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "replacement-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ReplacementServer start() {
		try {
			return new ReplacementServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	/** The code of the last captcha image shown for the car and city (what a user reads off it), or null. */
	public String captchaCode(int carid, int cityid) {
		return desk.captchaCode(carid, cityid);
	}

	/** The paths of the requests asked so far, in order. */
	public List<String> paths() {
		return paths;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			paths.add(path);
			Map<String, String> p = params(ex, path);
			if (path.startsWith("/img/")) {
				reply(ex, 200, "image/png", png(path.substring(5)));
			} else if (path.startsWith("/page/")) {
				String html = "<html><body><p>" + path.substring(6) + "</p></body></html>";
				reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else {
				JsonObject answer = answer(path, p);
				if (answer == null) {
					reply(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
				} else {
					reply(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject answer(String path, Map<String, String> p) {
		try {
			return dispatch(path, p);
		} catch (ViolationDesk.Refusal r) {
			return ViolationDesk.answer(r.code, r.getMessage(), null);
		} catch (RuntimeException e) {
			return ViolationDesk.answer(-1, "请求格式错误:" + e.getMessage(), null);
		}
	}

	private JsonObject dispatch(String path, Map<String, String> p) {
		// platform API
		if (path.endsWith("/violateQuery/getCityConfigInfo")) {
			return ViolationDesk.answer(0, "", data.cityConfig(ViolationDesk.req(p, "ctimestamp")));
		} else if (path.endsWith("/violateQuery/queryCarViolation")) {
			return desk.queryCarViolation(p, false);
		} else if (path.endsWith("/violateQuery/getViolationCaptcha")) {
			return desk.queryCarViolation(p, true);
		} else if (path.endsWith("/violateQuery/addOrUpdateQueryCar")) {
			return desk.addOrUpdateQueryCar(p, false);
		} else if (path.endsWith("/violateQuery/addViolationCaptcha")) {
			return desk.addOrUpdateQueryCar(p, true);
		} else if (path.endsWith("/violateQuery/deleteQueryCar")) {
			return desk.deleteQueryCar(p);
		} else if (path.endsWith("/violateQuery/refreshViolationCaptcha")) {
			return desk.refreshViolationCaptcha(p);
		} else if (path.endsWith("/violateQuery/submitViolationTask")) {
			return desk.submitViolationTask(p);
		// car server
		} else if (path.endsWith("/carserver/center/getcarsdetail")) {
			return desk.carsDetail(p);
		} else if (path.endsWith("/carserver/violation/addorupdatecar")) {
			return desk.addOrUpdateCar(p);
		} else if (path.endsWith("/carserver/violation/query")) {
			return desk.carQuery(p);
		} else if (path.endsWith("/carserver/violation/submittask")) {
			return desk.carSubmit(p, false);
		} else if (path.endsWith("/carserver/pecc122/submitagentdata")) {
			return desk.carSubmit(p, true);
		} else if (path.endsWith("/carserver/violation/synccar")) {
			return desk.syncCar(p);
		// the agent's page
		} else if (path.equals("/agent/page")) {
			return desk.agentPage(p);
		// car data
		} else if (path.contains("/cars/brands")) {
			return ViolationDesk.answer(0, "", data.brands(Long.parseLong(p.getOrDefault("ts", "0"))));
		} else if (path.contains("/cars/seriesprice")) {
			JsonArray series = data.series(ViolationDesk.req(p, "b"));
			JsonObject result = new JsonObject();
			if (series != null) {
				result.add("fctlist", series);
			}
			return ViolationDesk.answer(0, "", result);
		} else if (path.contains("/cars/specslist")) {
			JsonArray specs = data.specs(ViolationDesk.req(p, "ss"));
			JsonObject result = new JsonObject();
			result.add("list", specs != null ? specs : new JsonArray());
			return ViolationDesk.answer(0, "", result);
		}
		return null;
	}

	/** Query, form body and "-name value" path parameters, merged. */
	private static Map<String, String> params(HttpExchange ex, String path) throws IOException {
		Map<String, String> p = new HashMap<>();
		Matcher m = PATH_PARAM.matcher(path.substring(path.lastIndexOf('/') + 1));
		while (m.find()) {
			p.put(m.group(1), m.group(2));
		}
		form(ex.getRequestURI().getRawQuery(), p);
		try (InputStream in = ex.getRequestBody()) {
			form(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void form(String text, Map<String, String> p) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A small picture for a picture or logo URL: one solid colour taken from its name. */
	private static byte[] png(String name) {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		return encode(img);
	}

	/** A captcha: the code's digits drawn on white, as base64 PNG (the form authimage takes). */
	static String captchaBase64(String code) {
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(new Color(0x1A3A8A));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
		g.drawString(code, 10, 24);
		g.dispose();
		return Base64.getEncoder().encodeToString(encode(img));
	}

	private static byte[] encode(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
