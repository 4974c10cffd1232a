/*
 * Lists the cities of one province. The province name comes from the launching Intent, and
 * DirectCityThread fetches the names off the main thread. It posts the result to the handler,
 * which switches between the list and a retry prompt, and tapping the prompt repeats the request.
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
import com.evvivex.elnevex.widget.weather.network.DirectCityThread;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 城市列表，省下的所有城市
 */

public class CityActivity extends Activity {
    private ListView listView;
    /**
     * Bound to the main looper, so the view updates here run on the UI thread. A what of 1 marks
     * failure; anything else carries a List<String> of city names.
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
                cityNames = (List<String>) msg.obj;
                // A fresh adapter replaces the old one on each successful load.
                listView.setAdapter(new CityListAdapter(CityActivity.this, cityNames, province));
            }
        }
    };
    private TextView retryView;
    private List<String> cityNames;
    private String province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atcivty_choose_city);
        listView = (ListView) findViewById(R.id.lv_mylistview);
        retryView = (TextView) findViewById(R.id.tv_retry);

        Intent intent = getIntent();
        // Null if the extra is absent; it is passed to both the first load and every retry.
        province = intent.getStringExtra("province");
        new DirectCityThread(getApplicationContext(), handler, province).start();

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a separate thread, and a tap while one is still running starts
                // another.
                new DirectCityThread(getApplicationContext(), handler, province).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
