/*
 * Runs one HTTP GET on its own thread once started, reads the whole reply as UTF-8 text, takes
 * each entry's "nameCn" from data.provinceList in order, and posts the names to the given Handler
 * in a single Message. The receiver therefore handles the result on the Handler's thread, not on
 * this one.
 */
package com.evvivex.elnevex.widget.weather.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evvivex.elnevex.util.AppLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the province list. On success, Message.obj holds a List<String> of province names and what
 * is 0. On any failure, what is 1 and obj is empty.
 */
public class ProvinceLoader extends Thread {
	private Handler handler;
	private List<String> provinces;

	public ProvinceLoader(Context context, Handler handler) {
		super();
		this.handler = handler;
		provinces = new ArrayList<String>();
	}

	/**
	 * Any exception lands in the one catch, whether from connecting, reading or a missing JSON
	 * key. Names gathered before the failure are then dropped, and only the what = 1 message goes
	 * out.
	 */
	private void fetchProvinces() {
		try {
			URL url = new URL("http://dev.weather-service.example:8090/api/weather/province");
			HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
			// A read that waits 20 seconds with no data throws, which also ends in the failure
			// message.
			urlconn.setReadTimeout(20000);
			BufferedReader br = new BufferedReader(new InputStreamReader(urlconn.getInputStream(), "UTF-8"));
			String line;
			StringBuffer json = new StringBuffer();
			while ((line = br.readLine()) != null) {
				json.append(line);
			}
			JSONObject data = new JSONObject(json.toString()).getJSONObject("data");
			JSONArray jsonArray = data.getJSONArray("provinceList");
			for (int i = 0; i < jsonArray.length(); i++) {
				provinces.add(jsonArray.getJSONObject(i).getString("nameCn"));
			}

			// A new Message leaves what at 0, which is what marks success.
			Message result = new Message();
			result.obj = provinces;
			handler.sendMessage(result);

		} catch (Exception e) {
			AppLogger.debug("获取省份失败" + e.toString());
			Message result = new Message();
			result.what = 1;
			handler.sendMessage(result);
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		fetchProvinces();
	}
}
