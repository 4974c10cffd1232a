/*
 * Carries one day's almanac texts; each field starts as an empty string, so a query that finds
 * nothing still yields non-null values for display and toString.
 */
package com.evvivex.elnevex.almanac.db;

/**
 * 黄历条目类，用于存放黄历宜忌、农历及星期
 *
 */
public class HuangLiItem {
    @Override
    public String toString() {
        return "HuangLiItem{" +
                "mJi='" + ji + '\'' +
                ", mYi='" + yi + '\'' +
                ", mLunar='" + lunar + '\'' +
                ", mWeekDay='" + weekDay + '\'' +
                '}';
    }

    public String ji = "";
    public String yi = "";
    public String lunar = "";
    public String weekDay = "";

    public HuangLiItem() {
    }
}
