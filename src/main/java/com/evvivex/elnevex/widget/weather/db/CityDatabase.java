/*
 * Keeps one shared handle to the SQLite file city.db, opened through CityDbHelper, and stores one
 * row per city in city_table: name, current weather, temperature, three forecast days, and high
 * and low temperatures. insertCity flattens a City and its first three Day entries into fourteen
 * bound values after a null first column; queryCities reads them back by column position in the
 * same order, so both depend on the table's column layout. getInstance creates the object on first
 * use, and close() shuts the helper and clears it, so the next getInstance opens a fresh handle.
 * It also turns a weather string into an icon or background drawable, with the icon and the sunny
 * background depending on the local hour.
 */
package com.evvivex.elnevex.widget.weather.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.widget.weather.model.City;
import com.evvivex.elnevex.widget.weather.model.CityDbHelper;
import com.evvivex.elnevex.widget.weather.model.Day;

import java.util.ArrayList;
import java.util.List;

public class CityDatabase
{
    /**
     * Created lazily by getInstance and reset to null by close.
     */
    private static CityDatabase instance;// 本类实例
    /**
     * Holds the application context, so the long-lived singleton does not keep the caller's
     * activity alive.
     */
    private Context context;
    private CityDbHelper helper;// 数据库帮助类对象
    private SQLiteDatabase database;// 数据库操作类对象

    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    /**
     * Swaps the handle that every query and write below uses; close still acts only on the helper.
     */
    public void setDatabase(SQLiteDatabase database)
    {
        this.database = database;
    }

    private CityDatabase(Context context)// 私有构造方法
    {
        this.context = context.getApplicationContext();// 获取应用程序的上下文
        openDatabase();// 创建city.db数据库
    }

    /**
     * Every write below goes through this handle; getReadableDatabase returns a read-only handle
     * only when the file cannot be opened for writing.
     */
    private void openDatabase()
    {
        helper = new CityDbHelper(context, "city.db", null, 1);// 创建city.db数据库，版本号为1
        database = helper.getReadableDatabase();// 得到数据库操作对象
    }

    /**
     * 得到本实例
     */
    public synchronized static CityDatabase getInstance(Context context)
    {
        // The method is synchronized, so two threads calling at once cannot both build an
        // instance; after close() the null check passes again and a new one is built.
        if (instance == null)// 如果是第一次
        {
            instance = new CityDatabase(context);// 创建本类的实例，并创建city.db数据库
        }
        return instance;
    }

    /**
     * 插入一个city
     */
    public void insertCity(City city)
    {
        List<Day> days = city.getDayList();
        // A null day list makes this a no-op. Otherwise indexes 0 to 2 are read, so a list with
        // fewer than three days throws IndexOutOfBoundsException.
        if (city == null || days == null)
            return;

        // Value order: name, weather, temperature, then the three day labels, the three day
        // weathers, the three day temperatures, high and low. queryCities reads columns 1 to 14 in
        // this order, so changing one means changing the other.
        database.execSQL("insert into city_table values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new String[]{city.getName(), city.getWeather(), city.getTemperature(),
                        days.get(0).getDay(), days.get(1).getDay(), days.get(2).getDay(),
                        days.get(0).getWeather(), days.get(1).getWeather(), days.get(2).getWeather(),
                        days.get(0).getTemperature(), days.get(1).getTemperature(), days.get(2).getTemperature(),
                        city.getHighTemp(), city.getLowTemp()});
    }


    /**
     * 清除city_table表中所有信息
     */
    public void clearCities()
    {
        // Deletes every row but keeps the table, so later inserts need no schema step.
        database.execSQL("DELETE FROM city_table");
    }

    /**
     * 查询所有的城市，返回一个city列表
     */
    public List<City> queryCities()
    {
        List<City> cities = new ArrayList<City>();
        // Columns are read by position, so this relies on select * returning them in table order,
        // with column 0 skipped as the row id.
        Cursor cursor = database.rawQuery("select * from city_table", null);
        // An empty table skips the loop and returns an empty list.
        while (cursor.moveToNext())
        {
            City city = new City();
            String name = cursor.getString(1);
            String weather = cursor.getString(2);
            String temperature = cursor.getString(3);
            String day0 = cursor.getString(4);
            String day1 = cursor.getString(5);
            String day2 = cursor.getString(6);
            String day0Weather = cursor.getString(7);
            String day1Weather = cursor.getString(8);
            String day2Weather = cursor.getString(9);
            String day0Temperature = cursor.getString(10);
            String day1Temperature = cursor.getString(11);
            String day2Temperature = cursor.getString(12);
            String highTemp = cursor.getString(13);
            String lowTemp = cursor.getString(14);
            city.setName(name);
            city.setTemperature(temperature);
            city.setWeather(weather);
            city.setHighTemp(highTemp);
            city.setLowTemp(lowTemp);

            // Rebuilds exactly three Day objects, one for each set of day, weather and temperature
            // columns.
            List<Day> dayList = new ArrayList<>();
            Day tempDay = new Day();
            tempDay.setDay(day0);
            tempDay.setTemperature(day0Temperature);
            tempDay.setWeather(day0Weather);
            dayList.add(tempDay);

            tempDay = new Day();
            tempDay.setDay(day1);
            tempDay.setTemperature(day1Temperature);
            tempDay.setWeather(day1Weather);
            dayList.add(tempDay);

            tempDay = new Day();
            tempDay.setDay(day2);
            tempDay.setTemperature(day2Temperature);
            tempDay.setWeather(day2Weather);
            dayList.add(tempDay);

            city.setDayList(dayList);
            cities.add(city);
        }
        // The cursor is closed before returning; the City objects are already filled, so they do
        // not depend on it.
        cursor.close();
        return cities;
    }

    /**
     * 查询是否为空
     */
    public boolean isEmpty()
    {
        boolean empty = true;
        // Runs the full select and only counts its rows; any row at all makes the table non-empty.
        Cursor cursor = database.rawQuery("select * from city_table", null);
        if (cursor.getCount() != 0)
        {
            empty = false;
            cursor.close();
        } else
        {
            empty = true;
            cursor.close();
        }
        return empty;
    }

    /**
     * 查询城市是否存在
     */
    public boolean hasCity(String cityName)
    {
        boolean exists = true;
        // The name is bound as a parameter and must match exactly; one or more matching rows gives
        // true.
        Cursor cursor = database.rawQuery("select * from city_table where name=?", new String[]{cityName});
        if (cursor.getCount() != 0)
        {
            exists = true;
            cursor.close();
        } else
        {
            exists = false;
            cursor.close();
        }
        return exists;
    }

    /**
     * 删除城市
     */
    public void deleteCity(String name)
    {
        // Removes every row with this name, duplicates included; an unknown name changes nothing.
        database.execSQL("delete from city_table where name=?", new Object[]{name});
    }

    /**
     * 关闭数据库
     */
    public void close()
    {
        // The handle held in database is not reopened here; the next getInstance builds a new
        // instance with a handle of its own.
        if (helper != null)
        {
            // Closing the helper closes the database it opened, which is the handle in database
            // unless setDatabase replaced it.
            helper.close();
        }
        instance = null;
    }

    /*
     * 根据天气情况显示图标
     */
    public int getDayIconRes(String weather)
    {
        // A null weather string, or one that matches no branch, returns the undefined icon.
        int result = R.drawable.undefined;
        Time t = new Time();
        // Time.setToNow fills in the device's local time, so hour is 0 to 23 in the current time
        // zone.
        t.setToNow();
        if (weather != null)
        {
            // Daytime is hour 7 to 17: 06:59 has hour 6 and gets a night icon, 17:59 gets a day
            // icon, and 18:00 gets a night icon.
            if (t.hour > 6 && t.hour < 18)
            {
                // Comparisons use equals, so a string with extra spaces or a different wording
                // falls through to the undefined icon.
                if (weather.equals("晴"))
                    result = R.drawable.day00;
                else if (weather.equals("多云"))
                    result = R.drawable.day01;
                else if (weather.equals("阴"))
                    result = R.drawable.day02;
                else if (weather.equals("阵雨"))
                    result = R.drawable.day03;
                else if (weather.equals("雷阵雨"))
                    result = R.drawable.day04;
                else if (weather.equals("雷阵雨伴有冰雹"))
                    result = R.drawable.day05;
                else if (weather.equals("雨夹雪"))
                    result = R.drawable.day06;
                else if (weather.equals("小雨"))
                    result = R.drawable.day07;
                else if (weather.equals("中雨"))
                    result = R.drawable.day08;
                else if (weather.equals("大雨"))
                    result = R.drawable.day09;
                else if (weather.equals("暴雨"))
                    result = R.drawable.day10;
                else if (weather.equals("大暴雨"))
                    result = R.drawable.day11;
                else if (weather.equals("特大暴雨"))
                    result = R.drawable.day12;
                else if (weather.equals("阵雪"))
                    result = R.drawable.day13;
                else if (weather.equals("小雪"))
                    result = R.drawable.day14;
                else if (weather.equals("中雪"))
                    result = R.drawable.day15;
                else if (weather.equals("大雪"))
                    result = R.drawable.day16;
                else if (weather.equals("暴雪"))
                    result = R.drawable.day17;
                else if (weather.equals("雾"))
                    result = R.drawable.day18;
                else if (weather.equals("冻雨"))
                    result = R.drawable.day19;
                else if (weather.equals("沙尘暴"))
                    result = R.drawable.day20;
                else if (weather.equals("小到中雨"))
                    result = R.drawable.day21;
                else if (weather.equals("中到大雨"))
                    result = R.drawable.day22;
                else if (weather.equals("大到暴雨"))
                    result = R.drawable.day23;
                else if (weather.equals("暴雨到大暴雨"))
                    result = R.drawable.day24;
                else if (weather.equals("大暴雨到特大暴雨"))
                    result = R.drawable.day25;
                else if (weather.equals("小到中雪"))
                    result = R.drawable.day26;
                else if (weather.equals("中到大雪"))
                    result = R.drawable.day27;
                else if (weather.equals("大到暴雪"))
                    result = R.drawable.day28;
                else if (weather.equals("浮尘"))
                    result = R.drawable.day29;
                else if (weather.equals("扬沙"))
                    result = R.drawable.day30;
                else if (weather.equals("强沙尘暴"))
                    result = R.drawable.day31;
                else if (weather.equals("霾"))
                    result = R.drawable.day53;
            } else
            {
                // The night branch checks the same strings in the same order, each mapped to the
                // night drawable with the matching number.
                if (weather.equals("晴"))
                    result = R.drawable.night00;
                else if (weather.equals("多云"))
                    result = R.drawable.night01;
                else if (weather.equals("阴"))
                    result = R.drawable.night02;
                else if (weather.equals("阵雨"))
                    result = R.drawable.night03;
                else if (weather.equals("雷阵雨"))
                    result = R.drawable.night04;
                else if (weather.equals("雷阵雨伴有冰雹"))
                    result = R.drawable.night05;
                else if (weather.equals("雨夹雪"))
                    result = R.drawable.night06;
                else if (weather.equals("小雨"))
                    result = R.drawable.night07;
                else if (weather.equals("中雨"))
                    result = R.drawable.night08;
                else if (weather.equals("大雨"))
                    result = R.drawable.night09;
                else if (weather.equals("暴雨"))
                    result = R.drawable.night10;
                else if (weather.equals("大暴雨"))
                    result = R.drawable.night11;
                else if (weather.equals("特大暴雨"))
                    result = R.drawable.night12;
                else if (weather.equals("阵雪"))
                    result = R.drawable.night13;
                else if (weather.equals("小雪"))
                    result = R.drawable.night14;
                else if (weather.equals("中雪"))
                    result = R.drawable.night15;
                else if (weather.equals("大雪"))
                    result = R.drawable.night16;
                else if (weather.equals("暴雪"))
                    result = R.drawable.night17;
                else if (weather.equals("雾"))
                    result = R.drawable.night18;
                else if (weather.equals("冻雨"))
                    result = R.drawable.night19;
                else if (weather.equals("沙尘暴"))
                    result = R.drawable.night20;
                else if (weather.equals("小到中雨"))
                    result = R.drawable.night21;
                else if (weather.equals("中到大雨"))
                    result = R.drawable.night22;
                else if (weather.equals("大到暴雨"))
                    result = R.drawable.night23;
                else if (weather.equals("暴雨到大暴雨"))
                    result = R.drawable.night24;
                else if (weather.equals("大暴雨到特大暴雨"))
                    result = R.drawable.night25;
                else if (weather.equals("小到中雪"))
                    result = R.drawable.night26;
                else if (weather.equals("中到大雪"))
                    result = R.drawable.night27;
                else if (weather.equals("大到暴雪"))
                    result = R.drawable.night28;
                else if (weather.equals("浮尘"))
                    result = R.drawable.night29;
                else if (weather.equals("扬沙"))
                    result = R.drawable.night30;
                else if (weather.equals("强沙尘暴"))
                    result = R.drawable.night31;
                else if (weather.equals("霾"))
                    result = R.drawable.night53;
            }
        }
        // Holds the last branch that matched, or the undefined default.
        return result;
    }

    /*
     * 根据天气情况显示背景
     */
    public int getBackgroundRes(String weather)
    {
        // The default applies to null and unmatched strings at any hour, so an unknown weather at
        // midnight still gets bg_qing.
        int result = R.drawable.bg_qing;
        // Only the sunny string depends on the hour; every other match picks one fixed background
        // whatever the time.
        if (weather != null)
        {
            if (weather.equals("晴"))
            {
                Time t = new Time();
                t.setToNow();
                // Same daytime window as getDayIconRes, hour 7 to 17; at hour 18 or later, or 6 or
                // earlier, the sunny string gets bg_ye.
                if (t.hour > 6 && t.hour < 18)
                    result = R.drawable.bg_qing;
                else
                    result = R.drawable.bg_ye;
            } else if (weather.equals("多云"))
                result = R.drawable.bg_yun;
            else if (weather.equals("阴"))
                result = R.drawable.bg_wu;
            else if (weather.equals("阵雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("雷阵雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("雷阵雨伴有冰雹"))
                result = R.drawable.bg_yu;
            else if (weather.equals("雨夹雪"))
                result = R.drawable.bg_yu;
            else if (weather.equals("小雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("中雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("大雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("暴雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("大暴雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("特大暴雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("阵雪"))
                result = R.drawable.bg_xue;
            else if (weather.equals("小雪"))
                result = R.drawable.bg_xue;
            else if (weather.equals("中雪"))
                result = R.drawable.bg_xue;
            else if (weather.equals("大雪"))
                result = R.drawable.bg_xue;
            else if (weather.equals("暴雪"))
                result = R.drawable.bg_xue;
            else if (weather.equals("雾"))
                result = R.drawable.bg_wu;
            else if (weather.equals("冻雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("沙尘暴"))
                result = R.drawable.bg_wu;
            else if (weather.equals("小到中雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("中到大雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("大到暴雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("暴雨到大暴雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("大暴雨到特大暴雨"))
                result = R.drawable.bg_yu;
            else if (weather.equals("小到中雪"))
                result = R.drawable.bg_xue;
            else if (weather.equals("中到大雪"))
                result = R.drawable.bg_xue;
            else if (weather.equals("大到暴雪"))
                result = R.drawable.bg_xue;
            else if (weather.equals("浮尘"))
                result = R.drawable.bg_wu;
            else if (weather.equals("扬沙"))
                result = R.drawable.bg_wu;
            else if (weather.equals("强沙尘暴"))
                result = R.drawable.bg_wu;
            else if (weather.equals("霾"))
                result = R.drawable.bg_wu;
        }
        // Holds the one background chosen above, or bg_qing when nothing matched.
        return result;
    }
}
