/*
 * Lists the areas under one city. The launching Intent supplies city and province, and a
 * CityListThread loads the list in the background. The thread reports through the handler, which
 * shows either the list or a retry prompt, and tapping the prompt starts a new load for the same
 * city.
 */
package com.evvivex.elnevex.widget.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.widget.weather.model.City;
import com.evvivex.elnevex.widget.weather.network.CityListThread;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 城市所属的地区列表
 */

public class AreaActivity extends Activity {

    private ListView listView;
    /**
     * Created during construction on the main thread with no looper argument, so it delivers to
     * the main looper and may touch views. A what of 1 means failure; any other value is taken as
     * success with a List<City> in obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                retryView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                retryView.setText("加载失败，点击重试");
            } else {
                retryView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                areas = (List<City>) msg.obj;
                // Each successful load builds a new adapter from the received list, replacing any
                // earlier one.
                listView.setAdapter(new CityAddAdapter(AreaActivity.this, areas, city, province));
            }
        }
    };
    private TextView retryView;// 重试按钮
    private List<City> areas;
    private String city;// 当前所属城市
    private String province;// 当前所属省

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atcivty_choose_city);
        listView = (ListView) findViewById(R.id.lv_mylistview);
        retryView = (TextView) findViewById(R.id.tv_retry);

        Intent intent = getIntent();
        // getStringExtra yields null if the extra is missing, and that null reaches the thread
        // unchanged.
        city = intent.getStringExtra("city");
        province = intent.getStringExtra("province");

        new CityListThread(getApplicationContext(), handler, city).start();

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 点击重试
                new CityListThread(getApplicationContext(), handler, city).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so that Umeng analytics can time the visible session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
