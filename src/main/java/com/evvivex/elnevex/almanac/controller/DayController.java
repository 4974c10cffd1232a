/*
 * Shows one day's almanac details on a two-page ViewFlipper: the date, weekday and lunar text,
 * plus the two lists from a HuangLiItem. A horizontal fling moves one day. currentDay belongs to
 * the first page and nextDay to the second, and both move by the same step each time, so they hold
 * the same date and only the hidden page is rebound before the flipper switches to it. Each bind
 * also pushes the bound date's year and month as the title.
 */
package com.evvivex.elnevex.almanac.controller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.almanac.db.AlmanacDbHelper;
import com.evvivex.elnevex.almanac.db.HuangLiItem;
import com.evvivex.elnevex.almanac.listener.DaySelectListener;
import com.evvivex.elnevex.almanac.utils.LunarDate;
import com.evvivex.elnevex.almanac.views.MyScrollView;
import com.evvivex.elnevex.util.AppLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DayController extends ViewController implements View.OnTouchListener {
    private GestureDetector gestureDetector;
    private ViewFlipper flipper;
    private MyScrollView scrollView;

    private TextView tv_date_day0;
    private TextView tv_date_day1;

    private TextView tv_yi0;
    private TextView tv_ji0;
    private TextView tv_yi1;
    private TextView tv_ji1;

    private TextView tv_lunar0;
    private TextView tv_week0;
    private TextView tv_lunar1;
    private TextView tv_week1;
    private AlmanacDbHelper almanacRepository;

    /**
     * Field initializers run only after the ViewController constructor has called createView; the
     * TextView fields above have no initializer, and adding one would reset what createView
     * stored.
     */
    private Calendar currentDay = Calendar.getInstance();
    private Calendar nextDay = Calendar.getInstance();
    //两页交替显示，为true时当前显示的是第一页
    private boolean currentIsMain = true;
    /**
     * Digits and colons are not pattern letters, so the time part is copied as is, and every
     * moment of a day formats to the same string.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
    private final SimpleDateFormat sdf_date = new SimpleDateFormat("dd");

    /**
     * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so index 0
     * is not used; for example, Sunday gives 日.
     */
    private static final String[] week = new String[]{"", "日", "一", "二", "三", "四", "五", "六"};

    public DayController(Context context, DaySelectListener detailSelectListener) {
        super(context, detailSelectListener);
        refresh();
    }

    /**
     * Only the time is copied into both calendars, so later flings never move the caller's
     * Calendar; the pages change only when refresh runs.
     */
    public void setDate(Calendar date) {
        currentDay.setTime(date.getTime());
        nextDay.setTime(date.getTime());
    }

    //创建视图
    @Override
    public View createView(Context context) {
        View view = View.inflate(context, R.layout.controller_day, null);
        tv_date_day0 = (TextView) view.findViewById(R.id.tv_date_day);
        tv_date_day1 = (TextView) view.findViewById(R.id.tv_date_day2);
        tv_yi0 = (TextView) view.findViewById(R.id.tv_yi);
        tv_ji0 = (TextView) view.findViewById(R.id.tv_ji);

        tv_lunar0 = (TextView) view.findViewById(R.id.tv_lunar);
        tv_week0 = (TextView) view.findViewById(R.id.tv_weekday);

        tv_yi1 = (TextView) view.findViewById(R.id.tv_yi2);
        tv_ji1 = (TextView) view.findViewById(R.id.tv_ji2);
        tv_lunar1 = (TextView) view.findViewById(R.id.tv_lunar2);
        tv_week1 = (TextView) view.findViewById(R.id.tv_weekday2);

        scrollView = (MyScrollView) view.findViewById(R.id.ScrollView01);
        flipper = (ViewFlipper) view.findViewById(R.id.ViewFlipper01);
        
        return view;
    }

    @Override
    public void refresh() {
        // A new helper and a new gesture detector are made on each call; onTouch and the fling
        // handler use whichever was made last.
        almanacRepository = new AlmanacDbHelper(context);
        gestureDetector = new GestureDetector(new MyGestureDetector());
        scrollView.setOnTouchListener(this);
        scrollView.setGestureDetector(gestureDetector);
        String date = sdf.format(currentDay.getTime());
        HuangLiItem huangLiItem = almanacRepository.queryHuangLi(date, currentDay);
        // Both pages get the same item and the same date, so whichever page the flipper shows
        // matches currentDay.
        bindCurrentPage(huangLiItem,currentDay);
        bindNextPage(huangLiItem,nextDay);
    }

    private void bindNextPage(HuangLiItem huangLiItem,Calendar calendar) {
        // The day number comes from nextDay while the weekday and lunar text use the passed
        // calendar; every caller passes nextDay, so all three agree.
        tv_date_day1.setText(sdf_date.format(nextDay.getTime()));
        tv_week1.setText("星期" + week[calendar.get(Calendar.DAY_OF_WEEK)]);
        LunarDate lunarDate = new LunarDate(calendar);
        String today = lunarDate.getLunarText();
        tv_lunar1.setText(today);
        tv_yi1.setText(huangLiItem.yi);
        tv_ji1.setText(huangLiItem.ji);
        showMonthTitle(calendar);
    }

    private void bindCurrentPage(HuangLiItem huangLiItem,Calendar calendar) {
        tv_date_day0.setText(sdf_date.format(currentDay.getTime()));
        tv_week0.setText("星期" + week[calendar.get(Calendar.DAY_OF_WEEK)]);
        LunarDate lunarDate = new LunarDate(calendar);
        String today = lunarDate.getLunarText();
        tv_lunar0.setText(today);
        tv_yi0.setText(huangLiItem.yi);
        tv_ji0.setText(huangLiItem.ji);
        showMonthTitle(calendar);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the detector consumes an event, returning true keeps the scroll view from handling
        // that event itself.
        return gestureDetector.onTouchEvent(event);
    }

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // 让两个view的变化与后面的数据匹配
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 50) {
                // With only two children, showNext and showPrevious both switch to the other page,
                // so each branch lands on the page it has just bound. For example, a left fling on
                // a month's last day moves both calendars to the 1st and pushes the new month as
                // the title.
                if (currentIsMain) {
                    nextDay.add(Calendar.DATE, 1);
                    currentDay.add(Calendar.DATE, 1);
                    String date = sdf.format(nextDay.getTime());
                    AppLogger.error("next date:", date);
                    HuangLiItem huangLi = almanacRepository.queryHuangLi(date, nextDay);
                    bindNextPage(huangLi,nextDay);
                    currentIsMain = false;
                    flipper.setInAnimation(context, R.anim.slide_left_in);
                    flipper.setOutAnimation(context, R.anim.slide_left_out);
                    flipper.showNext();

                } else {
                    currentDay.add(Calendar.DATE, 1);
                    nextDay.add(Calendar.DATE, 1);
                    String date = sdf.format(currentDay.getTime());
                    HuangLiItem huangLi = almanacRepository.queryHuangLi(date, currentDay);
                    bindCurrentPage(huangLi,currentDay);
                    currentIsMain = true;
                    flipper.setInAnimation(context, R.anim.slide_left_in);
                    flipper.setOutAnimation(context, R.anim.slide_left_out);
                    flipper.showPrevious();
                }
                return true;
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 50) {
                if (currentIsMain) {
                    nextDay.add(Calendar.DATE, -1);
                    currentDay.add(Calendar.DATE, -1);
                    String date = sdf.format(nextDay.getTime());
                    AppLogger.error("向右 next date:", date);
                    HuangLiItem huangLi = almanacRepository.queryHuangLi(date, nextDay);
                    bindNextPage(huangLi,nextDay);
                    currentIsMain = false;
                    flipper.setInAnimation(context, R.anim.slide_right_in);
                    flipper.setOutAnimation(context, R.anim.slide_right_out);
                    flipper.showNext();

                } else {
                    currentDay.add(Calendar.DATE, -1);
                    nextDay.add(Calendar.DATE, -1);
                    String date = sdf.format(currentDay.getTime());
                    HuangLiItem huangLi = almanacRepository.queryHuangLi(date, currentDay);
                    bindCurrentPage(huangLi,currentDay);
                    currentIsMain = true;
                    flipper.setInAnimation(context, R.anim.slide_right_in);
                    flipper.setOutAnimation(context, R.anim.slide_right_out);
                    flipper.showPrevious();
                }
            }
            // A fling that matches neither direction also returns true, so it is still reported as
            // handled.
            return true;
        }
    }
}
