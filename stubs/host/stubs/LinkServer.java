// Stands in for the launcher's API server (api.launcher.example) that the web pages ask:
// POST /getLink answers the links of the request's channel from a small table of links, and
// POST /setLinkCountDetail counts each reported page load by its link.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LinkServer {

	/** channel, id, linkType (1 search, 2 reading, 3 sites, 4 bus map, 5 a type no page knows), url, startUp */
	private static final String[][] LINKS = {
			{"elnevex", "101", "1", "http://search.links.example/?from=elnevex", "1"},
			{"elnevex", "102", "2", "http://read.links.example/elnevex", "1"},
			{"elnevex", "103", "3", "http://sites.links.example/elnevex", "1"},
			{"elnevex", "104", "4", "http://bus.links.example/map", "0"},
			{"xiaolajiao", "201", "1", "http://search.links.example/?from=xiaolajiao", "1"},
			{"xiaolajiao", "202", "2", "http://read.links.example/xiaolajiao", "1"},
			{"xiaolajiao", "203", "3", "http://sites.links.example/xiaolajiao", "1"},
			{"xiaolajiao", "205", "5", "http://video.links.example/xiaolajiao", "1"},
	};

	private static final Map<String, Integer> LOADS = new ConcurrentHashMap<String, Integer>();

	public static void register() {
		StubServer.handle("/getLink", exchange -> {
			JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
			String channel = text(request, "communication");
			JsonArray data = new JsonArray();
			for (String[] link : LINKS) {
				if (link[0].equals(channel)) {
					JsonObject item = new JsonObject();
					item.addProperty("id", link[1]);
					item.addProperty("linkType", Integer.parseInt(link[2]));
					item.addProperty("url", link[3]);
					item.addProperty("startUp", Integer.parseInt(link[4]));
					data.add(item);
				}
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("status", data.size() > 0 ? 1 : 0);
			answer.addProperty("message", data.size() > 0 ? "成功" : "未知渠道: " + channel);
			answer.add("data", data);
			StubServer.reply(exchange, answer.toString());
		});
		StubServer.handle("/setLinkCountDetail", exchange -> {
			JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
			String linkId = text(request, "linkId");
			JsonObject answer = new JsonObject();
			if (isLink(linkId)) {
				int count = LOADS.merge(linkId, 1, Integer::sum);
				JsonObject statistics = new JsonObject();
				statistics.addProperty("userId", text(request, "uid"));
				statistics.addProperty("createTime", text(request, "createTime"));
				statistics.addProperty("linkId", linkId);
				statistics.addProperty("url", text(request, "url"));
				answer.addProperty("status", 1);
				answer.addProperty("message", "链接" + linkId + "已统计" + count + "次");
				answer.add("statisticsData", statistics);
			} else {
				answer.addProperty("status", 0);
				answer.addProperty("message", "未知链接: " + linkId);
			}
			StubServer.reply(exchange, answer.toString());
		});
	}

	/** How many loads of the link have been reported. */
	public static int loads(String linkId) {
		Integer count = LOADS.get(linkId);
		return count == null ? 0 : count;
	}

	private static boolean isLink(String id) {
		for (String[] link : LINKS) {
			if (link[1].equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static String text(JsonObject object, String name) {
		JsonElement value = object.get(name);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}
}
