// Stands in for the data behind the plug-in's servers: the city config of the violation platform,
// the car data service (brands, series, specs), the host's garage (cars by autoid/certid) and the
// traffic records (per plate and city). Everything is read from one plain data file.
package replacement.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

final class ServerData {

	private final JsonObject root;
	private final String baseUrl;

	ServerData(String path, String baseUrl) throws IOException {
		this.root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		this.baseUrl = baseUrl;
	}

	/** A path written in the data file ("/img/x.png") becomes a URL on this server. */
	String abs(String url) {
		return url != null && url.startsWith("/") ? baseUrl + url : url;
	}

	JsonObject city(int cityid) {
		for (JsonElement p : root.getAsJsonArray("provinces")) {
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("citys")) {
				if (c.getAsJsonObject().get("cityid").getAsInt() == cityid) {
					return c.getAsJsonObject();
				}
			}
		}
		return null;
	}

	static int num(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsInt() : 0;
	}

	static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private JsonObject recordEntry(String plate, int cityid) {
		for (JsonElement e : root.getAsJsonArray("records")) {
			JsonObject r = e.getAsJsonObject();
			if (r.get("cityid").getAsInt() == cityid && str(r, "plate").equalsIgnoreCase(plate.trim())) {
				return r;
			}
		}
		return null;
	}

	/** The plate's records in the city (a copy; empty when there are none). */
	JsonArray records(String plate, int cityid) {
		JsonObject r = recordEntry(plate, cityid);
		return r == null ? new JsonArray() : r.getAsJsonArray("list").deepCopy();
	}

	/** The plate's picture URL in the city, or "" when it has none. */
	String picture(String plate, int cityid) {
		JsonObject r = recordEntry(plate, cityid);
		return r == null ? "" : abs(str(r, "picture"));
	}

	/** A field of the plate's entry in the city, or "" (errormsg: what the site answers instead). */
	String recordField(String plate, int cityid, String key) {
		JsonObject r = recordEntry(plate, cityid);
		return r == null ? "" : str(r, key);
	}

	JsonArray garage() {
		return root.getAsJsonArray("garage");
	}

	String brandLogo(int brandid) {
		for (JsonElement letter : root.getAsJsonArray("brands")) {
			for (JsonElement b : letter.getAsJsonObject().getAsJsonArray("list")) {
				if (b.getAsJsonObject().get("id").getAsInt() == brandid) {
					return abs(str(b.getAsJsonObject(), "imgurl"));
				}
			}
		}
		return "";
	}

	/** getCityConfigInfo's result: the whole config, or only ctimestamp when the client's is current. */
	JsonObject cityConfig(String ctimestamp) {
		JsonObject result = new JsonObject();
		String current = str(root, "ctimestamp");
		result.addProperty("ctimestamp", current);
		if (current.equals(ctimestamp)) {
			return result;
		}
		result.add("singleprovinceids", root.get("singleprovinceids").deepCopy());
		JsonArray provinces = root.getAsJsonArray("provinces").deepCopy();
		for (JsonElement p : provinces) {
			for (JsonElement c : p.getAsJsonObject().getAsJsonArray("citys")) {
				JsonObject city = c.getAsJsonObject();
				city.remove("mode");
				city.addProperty("loginurl", abs(str(city, "loginurl")));
			}
		}
		result.add("provinces", provinces);
		return result;
	}

	/** /cars/brands: the brand list, empty when the client's ts is current. */
	JsonObject brands(long ts) {
		JsonObject result = new JsonObject();
		long current = root.get("brandtimestamp").getAsLong();
		result.addProperty("timestamp", current);
		JsonArray list = new JsonArray();
		if (ts < current) {
			list = root.getAsJsonArray("brands").deepCopy();
			for (JsonElement letter : list) {
				for (JsonElement b : letter.getAsJsonObject().getAsJsonArray("list")) {
					JsonObject brand = b.getAsJsonObject();
					brand.addProperty("imgurl", abs(str(brand, "imgurl")));
				}
			}
		}
		result.add("brandlist", list);
		return result;
	}

	/** /cars/seriesprice: the brand's series grouped by maker; null for an unknown brand. */
	JsonArray series(String brandid) {
		JsonObject all = root.getAsJsonObject("series");
		return all.has(brandid) ? all.getAsJsonArray(brandid).deepCopy() : null;
	}

	/** /cars/specslist: the series' specs grouped by engine; null for an unknown series. */
	JsonArray specs(String seriesid) {
		JsonObject all = root.getAsJsonObject("specs");
		return all.has(seriesid) ? all.getAsJsonArray(seriesid).deepCopy() : null;
	}
}
