/*
 * Shows the list of provinces. ProvinceLoader runs with the application context and posts its
 * outcome to the handler, which shows either the province list through ProvinceAdapter or a retry
 * view. Tapping that view starts a new loader, and this screen uses its own choose-province
 * layout.
 */
package com.evvivex.elnevex.widget.weather;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.widget.weather.network.ProvinceLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 选择省份
 */

public class ProvinceActivity extends Activity {

    private ListView listView;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Unlike the area and city screens, failure sets no text here, so the retry view keeps
            // whatever text its layout gives it.
            if (msg.what == 1) {
                retryView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                retryView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Any what other than 1 is treated as success, with the province names expected in
                // obj.
                provinces = (List<String>) msg.obj;
                listView.setAdapter(new ProvinceAdapter(ProvinceActivity.this, provinces));
            }
        }
    };
    private TextView retryView;
    private List<String> provinces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atcivty_choose_province);
        listView = (ListView) findViewById(R.id.lv_mylistview);
        retryView = (TextView) findViewById(R.id.tv_retry);

        new ProvinceLoader(getApplicationContext(), handler).start();

        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 点击重试
                new ProvinceLoader(getApplicationContext(), handler).start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so that Umeng analytics can time the session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
