/*
 * Shows a month calendar as a ViewFlipper of three grids, for the current, next and previous
 * month, switched by the previous, next and today buttons or by a horizontal fling. A flip starts
 * the slide animations and moves displayCalendar with showNextMonth or showPreviousMonth; when an
 * animation ends, buildGrids rebuilds all three grids around the new month. Tapping a day on the
 * current grid hands that date to CalendarActivity.showDate. refresh and the today button both go
 * through alignToWeekStart and setupFlipper, which set currentMonth, currentYear and
 * displayCalendar.
 */
package com.evvivex.elnevex.almanac.controller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.almanac.CalendarActivity;
import com.evvivex.elnevex.almanac.adapter.MonthAdapter;
import com.evvivex.elnevex.almanac.listener.DaySelectListener;
import com.evvivex.elnevex.almanac.views.CalendarGridView;

import java.util.Calendar;
import java.util.Date;

public class MonthController extends ViewController implements View.OnTouchListener {
    /**
     * This and the other initialized fields are set only after the ViewController constructor has
     * called createView; the buttons and container have no initializer, so the views stored by
     * createView survive. gestureDetector stays null until refresh, which the constructor runs
     * before any touch can arrive.
     */
    private GestureDetector gestureDetector = null;
    private static final String MSG_KEY = "msg";
    /**
     * A fling counts only with more than 120 px of sideways travel, at most 250 px of vertical
     * travel (checked first), and more than 200 px/s of horizontal speed.
     */
    private static final int SWIPE_MIN_X = 120;
    private static final int SWIPE_MAX_Y = 250;
    private static final int SWIPE_MIN_VELOCITY = 200;
    //FLIPPER ID
    private static final int FLIPPER_ID = 55;

    //日期
    private Calendar displayCalendar = Calendar.getInstance();
    /**
     * The moment the grids are built from: resolveDisplayCalendar copies its time into
     * displayCalendar, and only the today button resets it.
     */
    private Calendar anchorCalendar = Calendar.getInstance();
    private Calendar todayCalendar = Calendar.getInstance();

    //GridView&Adapter
    private MonthAdapter nextAdapter;
    private GridView prevGrid, currentGrid, nextGrid;
    private MonthAdapter currentAdapter, prevAdapter;

    //RelativeLayout
    private RelativeLayout container;

    //FLIPPER
    private ViewFlipper flipper;

    //Animation
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;

    //button
    private Button currentButton;
    private Button prevButton;
    private Button nextButton;

    /**
     * Zero-based month and year of the month shown; showNextMonth and showPreviousMonth step these
     * and write them back into displayCalendar.
     */
    private int currentMonth = 0;
    private int currentYear = 0;
    private int firstDayOfWeek = Calendar.MONDAY;

    /*--------------------------------------------------------------------------------------------------初始化--------------------------------------------------------------------------------------------------*/
    public MonthController(Context context, DaySelectListener monthSelectListener) {
        super(context, monthSelectListener);

        // The listener fields are already set here, because field initializers run before the rest
        // of the constructor body.
        currentButton.setOnClickListener(todayClickListener);
        prevButton.setOnClickListener(prevClickListener);
        nextButton.setOnClickListener(nextClickListener);

        refresh();
    }

    /*--------------------------------------------------------------------------------------------------事件监听--------------------------------------------------------------------------------------------------*/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap makes the detector return false, because onDown is not overridden and
        // onSingleTapUp returns false, so the grid handles the tap itself and its item click
        // listener fires; a recognized fling returns true and is consumed.
        return gestureDetector.onTouchEvent(event);
    }

    //回到当天  按钮的单击事件
    private View.OnClickListener todayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // New instances replace the old ones; anchorCalendar now holds the current moment,
            // which setupFlipper copies back into displayCalendar.
            displayCalendar = Calendar.getInstance();
            anchorCalendar = Calendar.getInstance();

            showMonthTitle(displayCalendar);
            alignToWeekStart();
            setupFlipper(container);
        }
    };

    //上一月 按钮的单击事件
    private View.OnClickListener prevClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The flip starts before the month moves, but the grids are rebuilt only when
            // flipListener sees an animation end, by which time showPreviousMonth has updated
            // displayCalendar.
            flipper.setInAnimation(slideRightIn);
            flipper.setOutAnimation(slideRightOut);
            flipper.showPrevious();
            showPreviousMonth();
        }
    };

    //下一月 按钮的单击事件
    private View.OnClickListener nextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            flipper.setInAnimation(slideLeftIn);
            flipper.setOutAnimation(slideLeftOut);
            flipper.showNext();
            showNextMonth();
        }
    };

    /**
     * gridView 的手势监听，左右滑动切换月份
     **/
    private class MonthGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_Y) {
                    return result;
                }
                if (e1.getX() - e2.getX() > SWIPE_MIN_X && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                    flipper.setInAnimation(slideLeftIn);
                    flipper.setOutAnimation(slideLeftOut);
                    flipper.showNext();
                    showNextMonth();
                    result = true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_X && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
                    flipper.setInAnimation(slideRightIn);
                    flipper.setOutAnimation(slideRightOut);
                    flipper.showPrevious();
                    showPreviousMonth();
                    result = true;
                }
            } catch (Exception e) {
            }
            // Any exception inside the block leaves result false, so the event is reported as not
            // consumed.
            return result;
        }

    }

    /*--------------------------------------------------------------------------------------------------控件初始化--------------------------------------------------------------------------------------------------*/
    @Override
    public View createView(Context context) {
        View view = View.inflate(context, R.layout.calendar_main, null);
        currentButton = (Button) view.findViewById(R.id.btn_cur);
        container = (RelativeLayout) view.findViewById(R.id.calendar_main);
        prevButton = (Button) view.findViewById(R.id.btn_pre);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        return view;
    }

    /*--------------------------------------------------------------------------------------------------数据初始化--------------------------------------------------------------------------------------------------*/
    @Override
    public void refresh() {
        showMonthTitle(displayCalendar);
        alignToWeekStart();
        setupFlipper(container);
        slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);

        // Each flip runs an in and an out animation that share this listener, so buildGrids runs
        // once for each of the two endings.
        slideLeftIn.setAnimationListener(flipListener);
        slideLeftOut.setAnimationListener(flipListener);
        slideRightIn.setAnimationListener(flipListener);
        slideRightOut.setAnimationListener(flipListener);
        gestureDetector = new GestureDetector(context, new MonthGestureListener());
    }

    //设置 ViewFlipper,主要在该步骤中设置三个gridView, prevGrid, currentGrid, nextGrid
    private void setupFlipper(RelativeLayout container) {

        // The today button sets up the page again, so the old flipper and strip go first.
        container.removeAllViews();
        flipper = new ViewFlipper(context);
        flipper.setId(FLIPPER_ID);
        // displayCalendar now takes anchorCalendar's time; the day within the month does not
        // matter to the grids, because each MonthAdapter moves its own copy to its grid start.
        displayCalendar = resolveDisplayCalendar();
        buildGrids();
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        container.addView(flipper, rlp);
        LinearLayout monthLayTab = new LinearLayout(context);
        // A full-width strip one pixel high, placed below the flipper.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        lp.addRule(RelativeLayout.BELOW, FLIPPER_ID);
        monthLayTab.setBackgroundColor(context.getResources().getColor(R.color.color_white));
        container.addView(monthLayTab, lp);
    }

    /**
     * 具体设置三个grid, 的view和adapter都在这里实现
     **/
    private void buildGrids() {
        // One Calendar is shared by every click on this grid and reset with setTime on each click;
        // DayController.setDate copies its time, so reusing it does not carry over between clicks.
        final Calendar seletedCalendar = Calendar.getInstance();

        Calendar previousCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        Calendar nextCalendar = Calendar.getInstance();

        // Three copies let the month shifts and each MonthAdapter's moves leave displayCalendar
        // untouched. add(MONTH) clamps the day, so a January 31 start gives the last day of
        // February for the next grid rather than rolling into March.
        previousCalendar.setTime(displayCalendar.getTime());
        currentCalendar.setTime(displayCalendar.getTime());
        nextCalendar.setTime(displayCalendar.getTime());

        prevGrid = new CalendarGridView(context);
        previousCalendar.add(Calendar.MONTH, -1);
        prevAdapter = new MonthAdapter(context, previousCalendar);
        prevGrid.setAdapter(prevAdapter);
        prevGrid.setId(FLIPPER_ID);

        currentGrid = new CalendarGridView(context);
        currentAdapter = new MonthAdapter(context, currentCalendar);
        currentGrid.setAdapter(currentAdapter);
        currentGrid.setId(FLIPPER_ID);

        nextGrid = new CalendarGridView(context);
        nextCalendar.add(Calendar.MONTH, 1);
        nextAdapter = new MonthAdapter(context, nextCalendar);
        nextGrid.setAdapter(nextAdapter);
        nextGrid.setId(FLIPPER_ID);

        currentGrid.setOnTouchListener(this);
        prevGrid.setOnTouchListener(this);
        nextGrid.setOnTouchListener(this);


        /*--------------------------------------------------------------------------------------------------点击日历内容后，将详细信息更新到另一个界面--------------------------------------------------------------------------------------------------*/
        currentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> grid, View view, int idx, long id) {

                // context must be the CalendarActivity that initControllers passed in; any other
                // Context throws ClassCastException here.
                CalendarActivity activity = (CalendarActivity) context;
                //取得日期的位置和变更日历控件的日期内容
                Date day = currentAdapter.getDate(idx);

                //更新到日视图
                seletedCalendar.setTime(day);
                activity.showDate(seletedCalendar);
            }
        });


        // After setupFlipper the flipper is new and empty, but when the animation listener
        // rebuilds, it still holds the old grids, so they are removed before the new three are
        // added.
        if (flipper.getChildCount() != 0) {
            flipper.removeAllViews();
        }

        // The order fixes the neighbours: from the current grid at index 0, showNext moves to
        // index 1 (next month) and showPrevious wraps round to index 2 (previous month).
        flipper.addView(currentGrid);
        flipper.addView(nextGrid);
        flipper.addView(prevGrid);
    }

    
    /**显示上一月**/
    private void showPreviousMonth() {
        // January is month 0, so stepping back gives -1, which becomes 11 (December) of the year
        // before.
        currentMonth--;
        if (currentMonth == -1) {
            currentMonth = 11;
            currentYear = currentYear - 1;
        }

        // Day 1 is set along with the month because a lenient Calendar would carry, for example,
        // day 31 with the month set to February on into March.
        displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        displayCalendar.set(Calendar.MONTH, currentMonth);
        displayCalendar.set(Calendar.YEAR, currentYear);
        showMonthTitle(displayCalendar);
    }

    
    /**显示下一月**/
    private void showNextMonth() {
        currentMonth++;
        // December is 11, so stepping forward gives 12, which becomes 0 (January) of the next
        // year.
        if (currentMonth == 12) {
            currentMonth = 0;
            currentYear = currentYear + 1;
        }
        displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        displayCalendar.set(Calendar.MONTH, currentMonth);
        displayCalendar.set(Calendar.YEAR, currentYear);
        showMonthTitle(displayCalendar);
    }

    /**
     * 移到本月一号所在周的星期一
     **/
    private void alignToWeekStart() {
        displayCalendar.set(Calendar.DAY_OF_MONTH, 1);
        currentMonth = displayCalendar.get(Calendar.MONTH);
        currentYear = displayCalendar.get(Calendar.YEAR);

        // Monday gives 0, and Sunday, whose DAY_OF_WEEK is 1, gives -1, which becomes 6, so the
        // add moves back to the Monday on or before the 1st.
        int dow = displayCalendar.get(Calendar.DAY_OF_WEEK) - 2;
        dow = dow >= 0 ? dow : 6;
        displayCalendar.add(Calendar.DAY_OF_WEEK, -dow);
    }

    
    /**设置一个Calendar，这个Calendar有准确的日期内容
     * - 滑动切换月的日历
     **/
    private Calendar resolveDisplayCalendar() {
        Calendar result = null;
        todayCalendar.setTimeInMillis(System.currentTimeMillis());
        todayCalendar.setFirstDayOfWeek(firstDayOfWeek);
        // Both branches write into displayCalendar itself and return it, so the caller keeps the
        // same object; the branch picks the current time when anchorCalendar's milliseconds are 0,
        // and anchorCalendar's time otherwise.
        if (anchorCalendar.getTimeInMillis() == 0) {
            result = displayCalendar;
            result.setTimeInMillis(System.currentTimeMillis());
            result.setFirstDayOfWeek(firstDayOfWeek);
        } else {
            result = displayCalendar;
            result.setTimeInMillis(anchorCalendar.getTimeInMillis());
            result.setFirstDayOfWeek(firstDayOfWeek);

        }
        return result;
    }

    /**动画监听，动画结束后重建三个grid**/
    Animation.AnimationListener flipListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            buildGrids();
        }
    };
}
