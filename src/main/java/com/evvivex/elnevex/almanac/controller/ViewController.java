/*
 * Base for the calendar pages: the constructor stores the Context, builds the page view through
 * createView and keeps the listener that receives title text. showTitle also records the text in
 * title, which CalendarActivity shows again when the page is chosen.
 */
package com.evvivex.elnevex.almanac.controller;

import android.content.Context;
import android.view.View;

import com.evvivex.elnevex.almanac.listener.DaySelectListener;

import java.util.Calendar;

public abstract class ViewController {
    public Context context;
    public View view;
    private DaySelectListener detailSelectListener;
    /**
     * The title this page pushed last, shown again when its radio button is checked.
     */
    public String title;

    /**
     * createView runs before the listener is stored and before any subclass field initializer, so
     * an implementation cannot rely on either.
     */
    public ViewController(Context context, DaySelectListener detailSelectListener) {
        this.context = context;
        this.view = createView(context);
        this.detailSelectListener = detailSelectListener;
    }

    public abstract View createView(Context context);

    public void refresh() {
    }

    /**
     * Unlike showTitle, this leaves title unchanged.
     */
    public void showYearMonth(int year, int month) {
        detailSelectListener.onDaySelected(year + "年" + month + "月");
    }

    public void showTitle(String text) {
        title = text;
        detailSelectListener.onDaySelected(text);
    }

    public void showMonthTitle(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        showTitle(year + "年" + month + "月");
    }
}
