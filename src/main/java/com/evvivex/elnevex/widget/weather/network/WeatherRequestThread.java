/*
 * Fetches weather for one name and province on its own thread. run calls fetchWeather, which POSTs
 * both values as JSON, parses the reply with parseWeather, and sends the City to the Handler as
 * Message.obj with what 0. On an exception nothing reaches the Handler; a WeatherErrorEvent with
 * code "0x12" is posted on EventBus instead, so a caller learns the outcome only by listening to
 * both. This parseWeather differs from BatchWeatherThread's only in leaving the high and low
 * temperature unset.
 */
package com.evvivex.elnevex.widget.weather.network;

import android.os.Handler;
import android.os.Message;

import com.evvivex.elnevex.broadcast.WeatherErrorEvent;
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

public class WeatherRequestThread extends Thread{
	/**
	 * Sent in the request and also set as the returned City's name.
	 */
	private String cityName;
	private String province;
	private Handler handler;
	private static String WEATHER_URL ="http://apicloud.mob.com/v1/weather/query?key=YOUR_API_KEY&city=";
	/**
	 * A null cityName or province is sent as the text "null", because String.valueOf is applied
	 * before quoting.
	 */
	public WeatherRequestThread(String cityName,String province, Handler handler) {
		super();
		this.province=province;
		this.cityName = cityName;
		this.handler = handler;
	}

	private void fetchWeather() {
		try {
			AppLogger.debug("天气请求");
			URL url = new URL("http://dev.weather-service.example:8090/cityByProvince");
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setReadTimeout(20000);
			urlconn.setRequestMethod("POST");
			urlconn.setRequestProperty("Content-Type", "application/json");
			urlconn.setDoOutput(true);
			StringBuffer info = new StringBuffer();
			// JSONObject.quote escapes quotes and backslashes, so the values cannot break the
			// hand-built body.
			info.append("{").append("\"cityid\" : \"\"").append(",").append("\"cityname\" : "+JSONObject.quote(String.valueOf(cityName)))
					.append(",").append("\"province\" : "+JSONObject.quote(String.valueOf(province)))
					.append("}");
			
			AppLogger.debug("天气请求请求参数"+info.toString());
			byte[] bp = info.toString().getBytes();
			OutputStream outputStream = urlconn.getOutputStream();
			outputStream.write(bp);
			// Closing the output stream finishes the request body before the reply is read.
			outputStream.close();
			BufferedReader br = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
			String line;
			StringBuffer json = new StringBuffer();
			while ((line = br.readLine()) != null) {
				json.append(line);
			}
			br.close();
			urlconn.disconnect();
			AppLogger.debug(cityName+"weather="+json.toString());
			// parseWeather catches JSON errors itself, so a malformed reply still reaches the
			// Handler as a partly filled City rather than as the error event.
			City city = parseWeather(json.toString(),cityName);
			Message message = new Message();
			message.obj = city;
			// The message is handled on the Handler's thread, and obj is never null on this path.
			handler.sendMessage(message);

		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.debug("请求失败=="+e.toString());
			// Only non-JSON failures reach this point, such as a connection, write or read error.
			EventBus.getDefault().post(new WeatherErrorEvent("0x12"));
		}
	}
	
	/**
	 * When "message" is "success", takes curTemp and type from "data" and turns the first three
	 * "forecast" entries into Days, each with temperature as low/high, so lowtemp 5 and hightemp
	 * 13 give "5/13". Any other message gives a City of "未知" values with three "未知" Days. On a
	 * JSONException the City comes back only partly filled: if "data" lacks "curTemp", it has
	 * neither a name nor any Days.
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
	 * so the last entry wins. The first Day takes the current weather, and the later Days read
	 * "dayTime".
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
		// fetchWeather catches its own exceptions, so nothing propagates out of run and the thread
		// just ends.
		fetchWeather();
		//以上的操作做完之后，Thread自身的run方法就执行完成了
		//与是否已经给Handler通过消息传数据没有任何关系
		super.run();
	}
}
