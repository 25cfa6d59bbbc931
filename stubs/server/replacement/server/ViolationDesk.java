// Stands in for the violation servers: the platform API (violateQuery/*) and the car server
// (carserver/*). It keeps each user's query cars with their ids, the captcha codes it has shown and
// the agent tasks it has handed out, and computes every answer from the request, that state and the
// data file (ServerData).
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static replacement.server.ServerData.num;
import static replacement.server.ServerData.str;

final class ViolationDesk {

	/** A refused request: answered as {returncode, message}. */
	static final class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static final class Car {
		int carid;
		String userid; // null: a garage car known to the car server, open to every user
		String plate = "";
		String engine = "";
		String frame = "";
		int brandid;
		List<Integer> cityids = new ArrayList<>();
	}

	private static final class Task {
		int taskid, carid, cityid;
		String plate;
	}

	/** What the cities of one car give. */
	private static final class Answer {
		JsonArray citys = new JsonArray();
		JsonArray captchas = new JsonArray();
		JsonArray taskitems = new JsonArray();
		int pay;
		int carCode;
		String carMessage = "";
	}

	private static final String AUTH_INFO = "请输入图中的4位数字";

	private final ServerData data;
	private final String baseUrl;
	private final int port;
	private final Map<Integer, Car> cars = new LinkedHashMap<>();
	private final Map<String, Integer> garageCarids = new HashMap<>(); // autoid -> carid
	private final Map<String, String> codes = new HashMap<>(); // "carid/cityid" -> code of the last image
	private final Set<String> passed = new HashSet<>(); // "carid/cityid" whose code was right
	private final Map<Integer, Task> tasks = new HashMap<>();
	private final Random random = new Random();
	private int nextCarid = 1;
	private int nextTaskid = 1;

	ViolationDesk(ServerData data, String baseUrl, int port) {
		this.data = data;
		this.baseUrl = baseUrl;
		this.port = port;
		for (JsonElement e : data.garage()) {
			JsonObject g = e.getAsJsonObject();
			int carid = num(g, "carid");
			garageCarids.put(str(g, "autoid"), carid);
			if (carid != 0) {
				Car car = new Car();
				car.carid = carid;
				car.plate = str(g, "licensenum");
				car.engine = str(g, "enginenum");
				car.frame = str(g, "framenum");
				car.brandid = num(g, "brandid");
				cars.put(carid, car);
				nextCarid = Math.max(nextCarid, carid + 1);
			}
		}
	}

	// ---- platform API ----

	synchronized JsonObject addOrUpdateQueryCar(Map<String, String> p, boolean withCode) {
		String userid = req(p, "userid");
		String plate = req(p, "carnumber");
		List<Integer> cityids = new ArrayList<>();
		for (String id : req(p, "querycityids").split(",")) {
			cityids.add(cityOf(id.trim()));
		}
		Map<Integer, String> authcodes = new HashMap<>();
		if (withCode) {
			for (JsonElement c : json(p, "verifycodes").getAsJsonObject().getAsJsonArray("citys")) {
				authcodes.put(c.getAsJsonObject().get("cityid").getAsInt(), str(c.getAsJsonObject(), "authcode"));
			}
		}
		int carid = intOf(req(p, "carid"));
		Car car;
		if (carid == 0) {
			car = new Car();
			car.carid = nextCarid++;
			car.userid = userid;
			cars.put(car.carid, car);
		} else {
			car = ownedCar(userid, carid);
		}
		car.plate = plate;
		car.cityids = cityids;
		car.engine = opt(p, "enginenum");
		car.frame = opt(p, "framenum");
		car.brandid = intOf(opt(p, "brandid"));

		Answer a = new Answer();
		for (int cityid : cityids) {
			platformCity(car, cityid, authcodes.get(cityid), a);
		}
		JsonObject result = new JsonObject();
		result.addProperty("carid", car.carid);
		if (a.captchas.size() > 0) {
			result.add("citys", a.captchas);
			return answer(-50, "请输入验证码", result);
		}
		clearPassed(car);
		result.addProperty("logourl", data.brandLogo(car.brandid));
		result.addProperty("isshowpaybutton", a.pay > 0);
		result.addProperty("payurl", payUrl(car.carid));
		result.add("citys", a.citys);
		result.add("taskitems", a.taskitems);
		return answer(0, "", result);
	}

	synchronized JsonObject queryCarViolation(Map<String, String> p, boolean withCode) {
		String userid = req(p, "userid");
		JsonArray items = new JsonArray();
		JsonArray taskitems = new JsonArray();
		int pay = 0;
		for (JsonElement e : json(p, withCode ? "verifycodes" : "cars").getAsJsonArray()) {
			JsonObject q = e.getAsJsonObject();
			Car car = ownedCar(userid, q.get("carid").getAsInt());
			JsonArray asked = q.has("citys") ? q.getAsJsonArray("citys") : new JsonArray();
			Answer a = new Answer();
			if (asked.size() == 0) {
				for (int cityid : car.cityids) {
					platformCity(car, cityid, null, a);
				}
			}
			for (JsonElement c : asked) {
				JsonObject city = c.getAsJsonObject();
				platformCity(car, cityOf(str(city, "cityid")), str(city, "authcode"), a);
			}
			clearPassed(car);
			items.add(item(car.carid, a));
			taskitems.addAll(a.taskitems);
			pay += a.pay;
		}
		JsonObject result = new JsonObject();
		result.addProperty("isshowpaybutton", pay > 0);
		result.addProperty("payurl", payUrl(0));
		result.add("items", items);
		result.add("taskitems", taskitems);
		return answer(0, "", result);
	}

	synchronized JsonObject refreshViolationCaptcha(Map<String, String> p) {
		Car car = ownedCar(req(p, "userid"), intOf(req(p, "carid")));
		int cityid = cityOf(req(p, "cityid"));
		if (!"captcha".equals(str(data.city(cityid), "mode"))) {
			throw new Refusal(1007, "该城市无需验证码");
		}
		JsonObject result = new JsonObject();
		result.addProperty("carid", car.carid);
		result.addProperty("cityid", cityid);
		result.addProperty("authimage", newCaptcha(car.carid, cityid));
		result.addProperty("authinfo", AUTH_INFO);
		return answer(0, "", result);
	}

	synchronized JsonObject submitViolationTask(Map<String, String> p) {
		String userid = req(p, "userid");
		Task t = task(p);
		Car car = ownedCar(userid, t.carid);
		Answer a = new Answer();
		if (p.containsKey("agentdata")) {
			a.citys.add(cityWith(t.cityid, t.plate, agentRecords(t, p.get("agentdata")), a));
			tasks.remove(t.taskid);
		} else if (checkCode(t.carid, t.cityid, req(p, "verifycode"))) {
			passed.remove(t.carid + "/" + t.cityid);
			a.citys.add(cityWith(t.cityid, t.plate, data.records(t.plate, t.cityid), a));
			tasks.remove(t.taskid);
		} else {
			JsonObject again = taskJson(t);
			again.addProperty("authimage", newCaptcha(t.carid, t.cityid));
			again.addProperty("authinfo", AUTH_INFO);
			a.taskitems.add(again);
		}
		JsonArray items = new JsonArray();
		if (a.citys.size() > 0) {
			items.add(item(car.carid, a));
		}
		JsonObject result = new JsonObject();
		result.add("items", items);
		result.add("taskitems", a.taskitems);
		return answer(0, "", result);
	}

	synchronized JsonObject deleteQueryCar(Map<String, String> p) {
		Car car = ownedCar(req(p, "userid"), intOf(req(p, "carid")));
		cars.remove(car.carid);
		codes.keySet().removeIf(k -> k.startsWith(car.carid + "/"));
		passed.removeIf(k -> k.startsWith(car.carid + "/"));
		return answer(0, "", null);
	}

	/** One city of a platform answer: records, or a captcha, a task, or why it gives none. */
	private void platformCity(Car car, int cityid, String authcode, Answer a) {
		JsonObject city = data.city(cityid);
		String name = str(city, "name");
		String lack = lack(car, city);
		JsonObject out = cityBase(cityid, name);
		if (num(city, "support") != 1) {
			out.addProperty("violationmsg", name + "暂不支持查询");
		} else if (lack != null) {
			a.carCode = 2001;
			a.carMessage = lack;
			out.addProperty("violationmsg", lack);
		} else if ("captcha".equals(str(city, "mode")) && !checkCode(car.carid, cityid, authcode)) {
			out.addProperty("authimage", newCaptcha(car.carid, cityid));
			out.addProperty("authinfo", AUTH_INFO);
			JsonObject c = new JsonObject();
			c.addProperty("cityid", cityid);
			c.add("authimage", out.get("authimage"));
			c.addProperty("authinfo", AUTH_INFO);
			a.captchas.add(c);
		} else if ("agent".equals(str(city, "mode")) || "agent122".equals(str(city, "mode"))) {
			a.taskitems.add(newTask(car, cityid));
		} else {
			out = cityWith(cityid, car.plate, data.records(car.plate, cityid), a);
		}
		a.citys.add(out);
	}

	// ---- car server ----

	synchronized JsonObject carsDetail(Map<String, String> p) {
		String autoid = req(p, "autoid");
		String certid = req(p, "certid");
		for (JsonElement e : data.garage()) {
			JsonObject g = e.getAsJsonObject();
			if (str(g, "autoid").equals(autoid) && str(g, "certid").equals(certid)) {
				JsonObject out = g.deepCopy();
				out.addProperty("carid", garageCarids.get(autoid));
				out.addProperty("carnumber", str(g, "licensenum"));
				out.addProperty("brandlogo", data.abs(str(g, "brandlogo")));
				return answer(0, "", out);
			}
		}
		throw new Refusal(1004, "未找到该车辆");
	}

	synchronized JsonObject addOrUpdateCar(Map<String, String> p) {
		String autoid = req(p, "id");
		String plate = req(p, "licensenum");
		int cityid = cityOf(req(p, "querycityid"));
		Integer known = garageCarids.get(autoid);
		Car car = known == null ? null : cars.get(known);
		if (car == null) {
			car = new Car();
			car.carid = nextCarid++;
			cars.put(car.carid, car);
			garageCarids.put(autoid, car.carid);
		}
		car.plate = plate;
		car.engine = opt(p, "enginenum");
		car.frame = opt(p, "framenum");
		car.brandid = intOf(opt(p, "brandid"));
		car.cityids.clear();
		car.cityids.add(cityid);
		JsonObject result = new JsonObject();
		result.addProperty("carid", car.carid);
		return answer(0, "", result);
	}

	synchronized JsonObject carQuery(Map<String, String> p) {
		int cityid = cityOf(req(p, "querycityid"));
		Car car = cars.get(intOf(req(p, "carid")));
		if (car == null) {
			throw new Refusal(1002, "车辆不存在");
		}
		JsonObject city = data.city(cityid);
		String name = str(city, "name");
		String lack = lack(car, city);
		Answer a = new Answer();
		JsonObject item;
		if (num(city, "support") != 1) {
			a.carCode = 2002;
			a.carMessage = name + "暂不支持查询";
			item = item(car.carid, a);
		} else if (lack != null) {
			a.carCode = 2001;
			a.carMessage = lack;
			item = item(car.carid, a);
		} else if ("122".equals(str(city, "mode"))) {
			item = item122(car.carid, cityid, name, data.records(car.plate, cityid).size());
		} else if ("agent122".equals(str(city, "mode"))) {
			// a 122 city that first needs an agent task: pecc122/submitagentdata gives the count
			a.taskitems.add(newTask(car, cityid));
			item = item(car.carid, a);
			item.addProperty("is122", 1);
		} else {
			if ("captcha".equals(str(city, "mode"))) {
				JsonObject out = cityBase(cityid, name);
				out.addProperty("authimage", newCaptcha(car.carid, cityid));
				out.addProperty("authinfo", AUTH_INFO);
				a.citys.add(out);
			} else if ("agent".equals(str(city, "mode"))) {
				a.taskitems.add(newTask(car, cityid));
			} else {
				a.citys.add(cityWith(cityid, car.plate, data.records(car.plate, cityid), a));
			}
			item = item(car.carid, a);
		}
		item.addProperty("enginenumberlen", num(city, "enginenumlen"));
		item.addProperty("vehicleidnumberlen", num(city, "framenumlen"));
		return carResult(item, a.taskitems);
	}

	/** submittask (is122 false) and pecc122/submitagentdata (is122 true): agentdata gives the records. */
	synchronized JsonObject carSubmit(Map<String, String> p, boolean is122) {
		Task t = task(p);
		if (intOf(req(p, "carid")) != t.carid) {
			throw new Refusal(1005, "任务不存在");
		}
		JsonArray records = agentRecords(t, req(p, "agentdata"));
		tasks.remove(t.taskid);
		String name = str(data.city(t.cityid), "name");
		if (is122) {
			return carResult(item122(t.carid, t.cityid, name, records.size()), new JsonArray());
		}
		Answer a = new Answer();
		a.citys.add(cityWith(t.cityid, t.plate, records, a));
		return carResult(item(t.carid, a), new JsonArray());
	}

	synchronized JsonObject syncCar(Map<String, String> p) {
		String userid = req(p, "userid");
		JsonArray list = new JsonArray();
		for (Car car : cars.values()) {
			if (userid.equals(car.userid)) {
				JsonObject c = new JsonObject();
				c.addProperty("carid", car.carid);
				c.addProperty("carnumber", car.plate);
				list.add(c);
			}
		}
		JsonObject result = new JsonObject();
		result.add("list", list);
		return answer(0, "", result);
	}

	// ---- the agent's page (what AgentTask fetches with postdada) ----

	synchronized JsonObject agentPage(Map<String, String> p) {
		String plate = req(p, "plate");
		int cityid = cityOf(req(p, "city"));
		JsonObject page = new JsonObject();
		String error = data.recordField(plate, cityid, "errormsg");
		if (!error.isEmpty()) {
			// the site shows an error instead of the records: a page the desk cannot read
			page.addProperty("errormsg", error);
			return page;
		}
		page.addProperty("plate", plate);
		page.addProperty("cityid", cityid);
		page.add("records", data.records(plate, cityid));
		return page;
	}

	// ---- helpers ----

	static JsonObject answer(int code, String message, JsonObject result) {
		JsonObject o = new JsonObject();
		o.addProperty("returncode", code);
		o.addProperty("message", message);
		if (result != null) {
			o.add("result", result);
		}
		return o;
	}

	private JsonObject carResult(JsonObject item, JsonArray taskitems) {
		JsonObject result = new JsonObject();
		result.addProperty("carstimestamp", "");
		JsonArray items = new JsonArray();
		items.add(item);
		result.add("items", items);
		result.add("taskitems", taskitems);
		return answer(0, "", result);
	}

	private static JsonObject item(int carid, Answer a) {
		JsonObject item = new JsonObject();
		item.addProperty("carid", carid);
		item.addProperty("carreturncode", a.carCode);
		item.addProperty("returnmessage", a.carMessage);
		item.addProperty("is122", 0);
		item.add("citys", a.citys);
		return item;
	}

	private static JsonObject item122(int carid, int cityid, String name, int count) {
		JsonObject item = item(carid, new Answer());
		item.addProperty("is122", 1);
		JsonObject c = new JsonObject();
		c.addProperty("cityid", cityid);
		c.addProperty("cityname", name);
		c.addProperty("returncode122", 3);
		c.addProperty("totalcount", count);
		c.addProperty("localcount", count);
		c.addProperty("nolocalcount", 0);
		c.addProperty("errormsg", "");
		item.add("city122", c);
		return item;
	}

	private static JsonObject cityBase(int cityid, String name) {
		JsonObject out = new JsonObject();
		out.addProperty("cityid", cityid);
		out.addProperty("cityname", name);
		out.addProperty("timestamp", "");
		out.addProperty("authimage", "");
		out.addProperty("authinfo", "");
		out.add("violationdata", new JsonArray());
		return out;
	}

	/** A city with its records (and picture); its timestamp changes exactly when they change. */
	private JsonObject cityWith(int cityid, String plate, JsonArray records, Answer a) {
		JsonObject out = cityBase(cityid, str(data.city(cityid), "name"));
		String picture = data.picture(plate, cityid);
		if (!picture.isEmpty()) {
			out.addProperty("violationurl", picture);
		}
		out.addProperty("timestamp", Integer.toHexString((records.toString() + picture).hashCode()));
		out.add("violationdata", records);
		for (JsonElement r : records) {
			a.pay += r.getAsJsonObject().get("pay").getAsInt();
		}
		return out;
	}

	private static String lack(Car car, JsonObject city) {
		int engine = num(city, "enginenumlen");
		int frame = num(city, "framenumlen");
		if (engine > 0 && car.engine.length() < engine) {
			return str(city, "name") + "查询需要发动机号后" + engine + "位";
		}
		if (frame > 0 && car.frame.length() < frame) {
			return str(city, "name") + "查询需要车架号后" + frame + "位";
		}
		return null;
	}

	synchronized String captchaCode(int carid, int cityid) {
		return codes.get(carid + "/" + cityid);
	}

	private String newCaptcha(int carid, int cityid) {
		String code = String.format("%04d", random.nextInt(10000));
		codes.put(carid + "/" + cityid, code);
		return ReplacementServer.captchaBase64(code);
	}

	/** A right code is used up, and the city counts as passed until its records are given. */
	private boolean checkCode(int carid, int cityid, String authcode) {
		String key = carid + "/" + cityid;
		if (passed.contains(key)) {
			return true;
		}
		if (authcode != null && !authcode.isEmpty() && authcode.trim().equals(codes.get(key))) {
			codes.remove(key);
			passed.add(key);
			return true;
		}
		return false;
	}

	private void clearPassed(Car car) {
		passed.removeIf(k -> k.startsWith(car.carid + "/"));
	}

	private JsonObject newTask(Car car, int cityid) {
		Task t = new Task();
		t.taskid = nextTaskid++;
		t.carid = car.carid;
		t.cityid = cityid;
		t.plate = car.plate;
		tasks.put(t.taskid, t);
		return taskJson(t);
	}

	private JsonObject taskJson(Task t) {
		JsonObject o = new JsonObject();
		o.addProperty("taskid", t.taskid);
		o.addProperty("carid", t.carid);
		o.addProperty("cityid", t.cityid);
		o.addProperty("cityname", str(data.city(t.cityid), "name"));
		o.addProperty("step", 1);
		o.addProperty("original", "agent");
		o.addProperty("authimage", "");
		o.addProperty("authinfo", "");
		o.addProperty("host", "127.0.0.1");
		o.addProperty("port", port);
		o.addProperty("ishttps", 0);
		o.addProperty("postdada", "GET /agent/page?plate=" + URLEncoder.encode(t.plate, StandardCharsets.UTF_8)
				+ "&city=" + t.cityid + " HTTP/1.0\r\nHost: 127.0.0.1:" + port + "\r\nConnection: close\r\n\r\n");
		return o;
	}

	private Task task(Map<String, String> p) {
		Task t = tasks.get(intOf(req(p, "taskid")));
		if (t == null) {
			throw new Refusal(1005, "任务不存在");
		}
		return t;
	}

	/** The records in the reply the agent fetched: an HTTP reply whose body is the agent page. */
	private static JsonArray agentRecords(Task t, String agentdata) {
		try {
			int body = agentdata.indexOf("\r\n\r\n");
			JsonObject page = JsonParser.parseString(agentdata.substring(body + 4)).getAsJsonObject();
			if (body >= 0 && page.get("cityid").getAsInt() == t.cityid && str(page, "plate").equals(t.plate)) {
				return page.getAsJsonArray("records");
			}
		} catch (RuntimeException e) {
			// falls through to the refusal
		}
		throw new Refusal(1006, "代办数据无法读取");
	}

	private Car ownedCar(String userid, int carid) {
		Car car = cars.get(carid);
		if (car == null || (car.userid != null && !car.userid.equals(userid))) {
			throw new Refusal(1002, "车辆不存在");
		}
		return car;
	}

	private int cityOf(String id) {
		int cityid = intOf(id);
		if (data.city(cityid) == null) {
			throw new Refusal(1003, "不支持的城市:" + id);
		}
		return cityid;
	}

	private String payUrl(int carid) {
		return baseUrl + "/page/pay.html" + (carid != 0 ? "?carid=" + carid : "");
	}

	private static JsonElement json(Map<String, String> p, String name) {
		try {
			return JsonParser.parseString(req(p, name));
		} catch (RuntimeException e) {
			if (e instanceof Refusal) {
				throw e;
			}
			throw new Refusal(-1, "参数" + name + "格式错误");
		}
	}

	static String req(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null || v.isEmpty()) {
			throw new Refusal(-1, "缺少参数" + name);
		}
		return v;
	}

	private static String opt(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
