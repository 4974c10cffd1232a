/*
 * Shows the cities saved in CityDatabase. The views and the database handle are set up in
 * onCreate, and every onResume reloads the cities and rebuilds the adapter, so changes made
 * elsewhere appear on return. An empty database shows a single placeholder row, and the finish
 * button only closes the screen.
 */
package com.evvivex.elnevex.widget.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.widget.weather.db.CityDatabase;
import com.evvivex.elnevex.widget.weather.model.City;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 移除城市列表
 */

public class RemoveCityActivity extends Activity {
    private TextView finishButton;
    private CityDatabase cityStore;// 城市数据库操作类
    private List<City> cities;// 数据库里城市
    private ListView listView;
    /**
     * Starts true, but loadCities overwrites it before showCities reads it.
     */
    private boolean isEmpty = true;// 数据库是否为空

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.atcivty_remove_city);

        initViews();
        initData();
    }

    private void initData() {
        cityStore = CityDatabase.getInstance(this);
        // Placeholder only; loadCities replaces this list on every resume.
        cities = new ArrayList<City>();
    }

    /**
     * 加载城市列表
     */
    private void loadCities() {
        // Needs cityStore, which initData sets in onCreate before the first onResume.
        isEmpty = cityStore.isEmpty();
        if (!isEmpty) { // 数据库不为空
            cities = cityStore.queryCities();
        } else {
            cities = new ArrayList<City>();
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_mylistview);
        // 完成
        finishButton = (TextView) findViewById(R.id.tv_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 显示数据
     */
    private void showCities() {
        if (isEmpty) {
            // Added to the list that loadCities has just created, so placeholders never pile up
            // across resumes.
            City city = new City();
            city.setName("暂无城市，请添加城市");
            cities.add(city);
        }

        listView.setAdapter(new CityAdapter(this, cities));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must run before showCities, which reads the isEmpty and cities values set here.
        loadCities();
        showCities();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
