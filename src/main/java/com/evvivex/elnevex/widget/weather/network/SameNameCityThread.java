/*
 * Runs the same citylist request and the same nameCn-equals-districtCn filter as DirectCityThread,
 * on its own thread, for a name given by the caller, and sends the matching names to a Handler.
 * run calls collectSameNameCities once. The Handler gets either the List<String> or a what 1
 * message, and on failure nothing is logged through AppLogger, only the stack trace is printed.
 */
package com.evvivex.elnevex.widget.weather.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//收集直辖市中跟省(直辖市)名相同的城市名
public class SameNameCityThread extends Thread {

    private Handler handler;
    /**
     * Filled only by collectSameNameCities. This same list object is sent, so the receiver holds
     * this thread's list.
     */
    private List<String> sameNameCities;
    private String cityName;

    public SameNameCityThread(Context context,Handler handler,String cityName) {
        this.handler = handler;
        sameNameCities = new ArrayList<>();
        this.cityName=cityName;
    }

    /**
     * Collects names whose nameCn equals districtCn for the given name, keeping duplicates in
     * order. Success sends the List<String> as obj with what 0; failure sends what 1.
     */
    private void collectSameNameCities() {
        try {
            URL url = new URL("http://dev.weather-service.example:8090/api/weather/citylist");
            HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
            urlconn.setReadTimeout(20000);
            urlconn.setRequestMethod("POST");
            urlconn.setRequestProperty("Content-Type", "application/json");
            urlconn.setDoOutput(true);
            StringBuffer info = new StringBuffer();
            // The given name is sent under the "cityname" key, the same request shape
            // CityListThread uses for a city.
            info.append("{").append("\"cityid\" : \"\"").append(",").append("\"cityname\" : "+JSONObject.quote(String.valueOf(cityName)))
                    .append("}");
            // getBytes encodes the body with the default charset.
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
            // Every entry is read, so one entry missing nameCn or districtCn fails the whole call
            // with what 1; the entry is not skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cityObj = (JSONObject) jsonArray.opt(i);
                String name = cityObj.getString("nameCn");
                String district = cityObj.getString("districtCn");
                if(name.equals(district)){
                    //收集跟省名重复的市名
                    sameNameCities.add(name);
                }
            }

            // what defaults to 0, which marks success for the receiver.
            Message result = new Message();
            result.obj = sameNameCities;
            handler.sendMessage(result);

        } catch (Exception e) {
            // On failure obj stays null. The stack trace is printed after the message has been
            // queued.
            Message result = new Message();
            result.what = 1;
            handler.sendMessage(result);
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        collectSameNameCities();
        super.run();
    }
}
