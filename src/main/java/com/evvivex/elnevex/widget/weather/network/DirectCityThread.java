/*
 * Asks the weather service for the place list of one province name on its own thread and keeps
 * only the entries whose nameCn equals districtCn. run calls fetchDirectCities, which sends the
 * province under the "cityname" key, filters data.cityList, and sends the matching names to the
 * Handler as a List<String> with what 0. Any exception sends what 1 with a null obj.
 */
package com.evvivex.elnevex.widget.weather.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.evvivex.elnevex.util.AppLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//在同一个省内获取收集直辖市
public class DirectCityThread extends Thread {

    private Handler handler;
    /**
     * Names are collected in reply order, and duplicates are kept.
     */
    private List<String> districtCities;
    private String province;

    public DirectCityThread(Context context, Handler handler, String province) {
        this.handler = handler;
        districtCities = new ArrayList<>();
        this.province = province;
    }

    //收集省(直辖市)的直辖市
    private void fetchDirectCities() {
        try {
            URL url = new URL("http://dev.weather-service.example:8090/api/weather/citylist");
            HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
            urlconn.setReadTimeout(20000);
            urlconn.setRequestMethod("POST");
            urlconn.setRequestProperty("Content-Type", "application/json");
            urlconn.setDoOutput(true);
            StringBuffer info = new StringBuffer();
            // The province goes in as "cityname" next to an empty "cityid". String.valueOf turns a
            // null province into the text "null".
            info.append("{").append("\"cityid\" : \"\"").append(",").append("\"cityname\" : " + JSONObject.quote(String.valueOf(province)))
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
            System.out.println("provincelist=" + json.toString());
            JSONObject jsonObj = new JSONObject(json.toString());
            JSONObject data = jsonObj.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("cityList");
            // For example, an entry with nameCn "A" and districtCn "A" is kept, and one with
            // nameCn "B" and districtCn "A" is skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cityObj = (JSONObject) jsonArray.opt(i);
                String name = cityObj.getString("nameCn");
                String district = cityObj.getString("districtCn");
                // String.equals makes the match exact and case-sensitive. A missing nameCn or
                // districtCn throws and ends in the failure message.
                if (name.equals(district)) {
                    districtCities.add(name);
                }
            }

            // what stays at its default 0 on success, and obj holds the filtered names.
            Message result = new Message();
            result.obj = districtCities;
            handler.sendMessage(result);

        } catch (Exception e) {
            AppLogger.debug("获取直辖市失败" + e.toString());
            // On failure obj stays null, so the receiver must check what before using obj.
            Message result = new Message();
            result.what = 1;
            handler.sendMessage(result);
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        fetchDirectCities();
        super.run();
    }
}
