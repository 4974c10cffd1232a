/*
 * Fetches weather for a list of names on its own thread and reports the result through EventBus.
 * run calls fetchWeather, which POSTs a JSON body for each name to the weather service, passes
 * each reply to parseWeather, and keeps the City objects that got a name. The whole list is then
 * posted as a CityListEvent; any exception posts WeatherLoadStatusEvent(false) instead. The
 * province for each name is read from LauncherApplication.stringCache.
 */
package com.evvivex.elnevex.widget.weather.network;

import com.evvivex.elnevex.LauncherApplication;
import com.evvivex.elnevex.broadcast.CityListEvent;
import com.evvivex.elnevex.broadcast.WeatherLoadStatusEvent;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.widget.weather.model.City;
import com.evvivex.elnevex.widget.weather.model.Day;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchWeatherThread extends Thread{
	private List<String> cityNames;
	/**
	 * Holds the results. A list passed in from outside is appended to in place, and its size
	 * selects the request mode in fetchWeather.
	 */
	private List<City> cities;
	private static String WEATHER_URL ="http://apicloud.mob.com/v1/weather/query?key=YOUR_API_KEY&city=";
	/**
	 * Starts with an empty result list, so fetchWeather requests every name.
	 */
	public BatchWeatherThread(List<String> cityNames) {
		super();
		this.cityNames = cityNames;
		cities = new ArrayList<City>();
	}
	/**
	 * With a non-empty cities list, only the last entry of cityNames is requested, and its City is
	 * appended to the list given.
	 */
	public BatchWeatherThread(List<String> cityNames,List<City> cities) {
		super();
		this.cityNames = cityNames;
		this.cities = cities;
	}
	/**
	 * Picks a mode by the size of cities. When it is empty, every name is requested in order.
	 * Otherwise only the last name is requested: with three names and two Cities already held,
	 * only index 2 is fetched. Either way the whole list is posted once at the end. An exception
	 * on any request ends the loop and posts only the failure status, so Cities gathered for
	 * earlier names are not reported.
	 */
	private void fetchWeather() {
		try {
			if(cities.size()==0){
			for (int i = 0; i < cityNames.size(); i++) {
				AppLogger.debug("天气请求2");
				URL url = new URL("http://dev.weather-service.example:8090/cityByProvince");
				HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
				urlconn.setReadTimeout(20000);
				urlconn.setRequestMethod("POST");
				urlconn.setRequestProperty("Content-Type", "application/json");
				urlconn.setDoOutput(true);
				StringBuffer info = new StringBuffer();
				// JSONObject.quote escapes the name and the cached province inside the hand-built
				// body, and String.valueOf turns a missing cache entry into the text "null" rather
				// than failing.
				info.append("{").append("\"cityid\" : \"\"").append(",").append("\"cityname\" : "+JSONObject.quote(String.valueOf(cityNames.get(i))))
						.append(",").append("\"province\" : "+JSONObject.quote(String.valueOf(LauncherApplication.stringCache.get(cityNames.get(i)))))
						.append("}");

				AppLogger.debug("天气请求2参数"+info.toString());
				byte[] bp = info.toString().getBytes();
				OutputStream outputStream = urlconn.getOutputStream();
				outputStream.write(bp);
				// Closing the output stream finishes the request body before the reply is read.
				outputStream.close();
				BufferedReader br = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
				String line;
				StringBuffer json = new StringBuffer();
				// readLine drops line breaks, so the joined reply has none; JSON parsing does not
				// need them.
				while ((line = br.readLine()) != null) {
					json.append(line);
				}
				br.close();
				urlconn.disconnect();
				AppLogger.debug(cityNames.get(i)+"weather="+json.toString());
				// parseWeather sets the name on both its success and its non-success branch, so
				// only a JSON error before setName leaves it null, and the check below then drops
				// that City.
				City city = parseWeather(json.toString(),cityNames.get(i));
				//保存相应的城市地址
				if(city.getName()!=null && !city.getName().equals("")){
					cities.add(city);
				}
			}
			}else{
				// Index of the last name. With an empty cityNames it is -1, get throws, and the
				// failure event is posted.
				int id = cityNames.size()-1;
				AppLogger.debug("天气请求3");
				URL url = new URL("http://dev.weather-service.example:8090/cityByProvince");
				HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
				urlconn.setReadTimeout(20000);
				urlconn.setRequestMethod("POST");
				urlconn.setRequestProperty("Content-Type", "application/json");
				urlconn.setDoOutput(true);
				StringBuffer info = new StringBuffer();
				info.append("{").append("\"cityid\" : \"\"").append(",").append("\"cityname\" : "+JSONObject.quote(String.valueOf(cityNames.get(id))))
						.append(",").append("\"province\" : "+JSONObject.quote(String.valueOf(LauncherApplication.stringCache.get(cityNames.get(id)))))
						.append("}");

				AppLogger.debug("天气请求3参数"+info.toString());
				byte[] bp = info.toString().getBytes();
				OutputStream outputStream = urlconn.getOutputStream();
				outputStream.write(bp);
				outputStream.close();
				BufferedReader br = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
				String line;
				StringBuffer json = new StringBuffer();
				while ((line = br.readLine()) != null) {
					json.append(line);
				}
				br.close();
				urlconn.disconnect();
				AppLogger.debug(cityNames.get(id)+"weather="+json.toString());
				City city = parseWeather(json.toString(),cityNames.get(id));
				if(city.getName()!=null && !city.getName().equals("")){
					cities.add(city);
					LauncherApplication.stringCache.put(city.getCityName(),LauncherApplication.stringCache.get(city.getCityName()));
				}
			}
			// One event carries the whole list, including any Cities held before this run when a
			// list was passed in.
			EventBus.getDefault().post(new CityListEvent(cities));

		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.debug("请求失败=="+e.toString());
			EventBus.getDefault().post(new WeatherLoadStatusEvent(false));
		}
	}

	/**
	 * When "message" is "success", reads curTemp, type, hightemp and lowtemp from "data" and turns
	 * the first three "forecast" entries into Days. Each Day's temperature is written as low/high,
	 * so lowtemp 12 and hightemp 20 give "12/20". Any other message gives a City of "未知" values
	 * with three "未知" Days and no high or low. A JSONException is printed, and the City is
	 * returned as filled so far, possibly with no name or dayList.
	 */
	private City parseWeather(String result,String cityName) {
		City city = new City();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String message = jsonObject.getString("message");
			if (message.equals("success")){
				JSONObject data = jsonObject.getJSONObject("data");
				// 获取天气时，的温度
				city.setTemperature(data.getString("curTemp"));
				// 获取天气时，的气候
				city.setWeather(data.getString("type"));
				city.setName(cityName);
                city.setHighTemp(data.getString("hightemp"));
                city.setLowTemp(data.getString("lowtemp"));
				JSONArray forecastArray = data.getJSONArray("forecast");
				List<Day> dayList = new ArrayList<Day>();
				// Fewer than three forecast entries make opt return null; the missing days are
				// filled with "未知", as for an answer that is not a success.
				for (int i = 0; i < 3; i++) {
					JSONObject forecastDay = (JSONObject) forecastArray.opt(i);
					Day day = new Day();
					day.setDay(forecastDay == null ? "未知" : forecastDay.getString("week"));
					day.setTemperature(forecastDay == null ? "未知" : forecastDay.getString("lowtemp") + "/" + forecastDay.getString("hightemp"));
					day.setWeather(forecastDay == null ? "未知" : forecastDay.getString("type"));
					dayList.add(day);
				}
				city.setDayList(dayList);
			}else{
				city.setTemperature("未知");
				city.setWeather("未知");
				city.setName(cityName);
				List<Day> dayList = new ArrayList<Day>();
				for (int i = 0; i < 3; i++) {
					Day day = new Day();
					day.setDay("未知");
					day.setTemperature("未知");
					day.setWeather("未知");
					dayList.add(day);
				}
				city.setDayList(dayList);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return city;
	}

	/**
	 * Reads a reply keyed by "msg" and "result". Each entry in "result" overwrites the same City,
	 * so the values of the last entry remain. The first Day takes the current weather, and the
	 * later Days read "dayTime".
	 */
	private City parseForecastList(String result) {
		City city = new City();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String reason = jsonObject.getString("msg");
			if (reason.equals("success")) {
				JSONArray resultArray = jsonObject.getJSONArray("result");
				for (int j = 0; j < resultArray.length(); j++) {
					JSONObject cityResult = (JSONObject) resultArray.opt(j);
					// 获取天气时，的温度
					city.setTemperature(cityResult.getString("temperature"));
					// 获取天气时，的气候
					city.setWeather(cityResult.getString("weather"));
					city.setName(cityResult.getString("city"));
					JSONArray forecastArray = cityResult
							.getJSONArray("future");
					List<Day> dayList = new ArrayList<Day>();
					for (int i = 0; i < 3; i++) {
						JSONObject forecastDay = (JSONObject) forecastArray
								.opt(i);
						Day day = new Day();
						day.setDay(forecastDay.getString("week"));
						day.setTemperature(forecastDay.getString("temperature"));
						if (i!=0) {
							day.setWeather(forecastDay.getString("dayTime"));
						}else{
							day.setWeather(city.getWeather());
						}
						dayList.add(day);
					}
					city.setDayList(dayList);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return city;
	}
	@Override
	public void run() {
		fetchWeather();
		//以上的操作做完之后，Thread自身的run方法就执行完成了
		//与是否已经给Handler通过消息传数据没有任何关系
		super.run();
	}
}
