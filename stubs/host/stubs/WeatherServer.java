// Stand-in for the weather service (dev.weather-service.example): the region lists and the
// weather of a city, answered on the replacement server from a small table of regions. Each
// city's weather is worked out from its row, the day and the request.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class WeatherServer {

	/** Weather kinds, in the order a city's forecast runs through them. */
	static final String[] KINDS = {"晴", "多云", "阴", "小雨", "阵雨", "雷阵雨", "中雨", "雨夹雪", "小雪", "雾", "霾"};
	static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	/** province, city (district), place, today's weather, mean temperature. */
	static final Object[][] REGIONS = {
			{"北京", "北京", "北京", "晴", 8},
			{"北京", "北京", "海淀", "多云", 7},
			{"北京", "北京", "朝阳", "晴", 9},
			{"上海", "上海", "上海", "小雨", 16},
			{"上海", "上海", "浦东", "阴", 17},
			{"河北", "石家庄", "石家庄", "多云", 10},
			{"河北", "石家庄", "正定", "阴", 9},
			{"河北", "保定", "保定", "霾", 9},
			{"河北", "保定", "涿州", "雾", 8},
			{"广东", "广州", "广州", "雷阵雨", 25},
			{"广东", "广州", "番禺", "阵雨", 25},
			{"广东", "深圳", "深圳", "中雨", 26},
			{"黑龙江", "哈尔滨", "哈尔滨", "小雪", -6},
			{"黑龙江", "哈尔滨", "呼兰", "雨夹雪", -7},
	};

	public static void register() {
		StubServer.handle("/api/weather/province", WeatherServer::provinces);
		StubServer.handle("/api/weather/citylist", WeatherServer::cityList);
		StubServer.handle("/cityByProvince", WeatherServer::weather);
	}

	static void provinces(HttpExchange exchange) throws IOException {
		Set<String> names = new LinkedHashSet<>();
		for (Object[] row : REGIONS) {
			names.add((String) row[0]);
		}
		JsonArray list = new JsonArray();
		for (String name : names) {
			JsonObject province = new JsonObject();
			province.addProperty("nameCn", name);
			list.add(province);
		}
		JsonObject data = new JsonObject();
		data.add("provinceList", list);
		StubServer.reply(exchange, success(data));
	}

	/** Every place whose province, city or own name is the request's cityname. */
	static void cityList(HttpExchange exchange) throws IOException {
		String name = field(StubServer.body(exchange), "cityname");
		JsonArray list = new JsonArray();
		for (int i = 0; i < REGIONS.length; i++) {
			Object[] row = REGIONS[i];
			if (row[0].equals(name) || row[1].equals(name) || row[2].equals(name)) {
				JsonObject place = new JsonObject();
				place.addProperty("districtCn", (String) row[1]);
				place.addProperty("nameCn", (String) row[2]);
				place.addProperty("areaId", String.format("1%04d", i + 1));
				list.add(place);
			}
		}
		JsonObject data = new JsonObject();
		data.add("cityList", list);
		StubServer.reply(exchange, success(data));
	}

	/**
	 * The weather of the place named cityname in the given province ("河北" or "河北省"); today and
	 * two more days, each a kind further on and a degree warmer.
	 */
	static void weather(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
		String name = field(request, "cityname");
		String province = trimSuffix(field(request, "province"));
		for (Object[] row : REGIONS) {
			if (row[2].equals(name) && row[0].equals(province)) {
				int kind = Arrays.asList(KINDS).indexOf(row[3]);
				int mean = (Integer) row[4];
				LocalDate today = LocalDate.now();
				JsonArray forecast = new JsonArray();
				for (int i = 0; i < 3; i++) {
					JsonObject day = new JsonObject();
					day.addProperty("week", WEEK[today.plusDays(i).getDayOfWeek().getValue() - 1]);
					day.addProperty("type", KINDS[(kind + i) % KINDS.length]);
					day.addProperty("lowtemp", (mean + i - 4) + "℃");
					day.addProperty("hightemp", (mean + i + 4) + "℃");
					forecast.add(day);
				}
				JsonObject data = new JsonObject();
				data.addProperty("curTemp", mean + "℃");
				data.addProperty("type", KINDS[kind]);
				data.addProperty("lowtemp", (mean - 4) + "℃");
				data.addProperty("hightemp", (mean + 4) + "℃");
				data.add("forecast", forecast);
				StubServer.reply(exchange, success(data));
				return;
			}
		}
		JsonObject answer = new JsonObject();
		answer.addProperty("message", "no such city: " + name + ", " + province);
		StubServer.reply(exchange, answer.toString());
	}

	private static String success(JsonObject data) {
		JsonObject answer = new JsonObject();
		answer.addProperty("message", "success");
		answer.add("data", data);
		return answer.toString();
	}

	private static String field(String body, String key) {
		return field(JsonParser.parseString(body).getAsJsonObject(), key);
	}

	private static String field(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	/** Geocoded names end in 省 or 市; the table has none. */
	private static String trimSuffix(String name) {
		return name != null && (name.endsWith("省") || name.endsWith("市")) ? name.substring(0, name.length() - 1) : name;
	}
}
