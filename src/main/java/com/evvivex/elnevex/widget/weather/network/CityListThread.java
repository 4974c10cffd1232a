/*
 * Fetches, on its own thread, the list of places the weather service returns for one name and
 * delivers it to a Handler. run calls fetchCityList, which POSTs the name, reads the reply's
 * data.cityList and turns each entry into a City that has only name and areaId set.
 */
package com.evvivex.elnevex.widget.weather.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.widget.weather.model.City;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the district list for a city. On success, Message.obj holds a List<City> and what is
 * 0. On any failure, what is 1 and obj is empty.
 */
public class CityListThread extends Thread{
	private Handler handler;
	private List<City> cities;
	private String cityName;
	public CityListThread(Context context,Handler handler,String cityName) {
		super();
		this.handler=handler;
		// A fresh list for each thread, so each message carries its own list object.
		cities=new ArrayList<City>();
		this.cityName=cityName;
	}
	
	private void fetchCityList() {
		try {
			URL url = new URL("http://dev.weather-service.example:8090/api/weather/citylist");
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			urlconn.setReadTimeout(20000);
			urlconn.setRequestMethod("POST");
			urlconn.setRequestProperty("Content-Type", "application/json");
			urlconn.setDoOutput(true);
			StringBuffer info = new StringBuffer();
			// The city name is sent under the "cityname" key.
			info.append("{").append("\"cityid\" : \"\"").append(",").append("\"cityname\" : "+JSONObject.quote(String.valueOf(cityName)))
					.append("}");
			byte[] bp = info.toString().getBytes();
			OutputStream outputStream = urlconn.getOutputStream();
			outputStream.write(bp);
			BufferedReader br = new BufferedReader(new InputStreamReader(urlconn.getInputStream()));
			String line;
			StringBuffer json = new StringBuffer();
			while ((line = br.readLine()) != null) {
				json.append(line);
			}
			// Prints the raw reply to standard output.
			System.out.println("provincelist="+json.toString());
			JSONObject jsonObj = new JSONObject(json.toString());
			JSONObject data = jsonObj.getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("cityList");
			// Entries keep the server's order. Every entry must have nameCn, districtCn and
			// areaId; a missing key throws, and the failure message is sent instead of a partial
			// list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject cityObj = (JSONObject) jsonArray.opt(i);
				String name = cityObj.getString("nameCn");
				String district = cityObj.getString("districtCn");
				String areaId = cityObj.getString("areaId");
				City city = new City();
				city.setName(name);
				city.setAreaId(areaId);
				cities.add(city);
			}
			
			// A new Message has what 0 by default, which is the success marker.
			Message result = new Message();
			result.obj = cities;
			// sendMessage queues the message on the Handler's looper, so the list is read on that
			// thread, not on this one.
			handler.sendMessage(result);
			
		} catch (Exception e) {
			AppLogger.debug("获取市区失败"+e.toString());
			Message result = new Message();
			result.what = 1;
			handler.sendMessage(result);
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		fetchCityList();
		super.run();
	}
}
