/*
 * Hosts a three-page calendar screen whose pages are the views of a day, a week and a month
 * controller, held in a ViewPager at positions 0, 1 and 2. The radio group picks the page and
 * shows that page's remembered title, while the controllers push new titles back through
 * onDaySelected. The month page calls showDate to jump to the day page for a tapped date. onCreate
 * must find the views before building the controllers, because the controllers' refresh and the
 * pager setup write into those views at once.
 */
package com.evvivex.elnevex.almanac;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.almanac.controller.DayController;
import com.evvivex.elnevex.almanac.controller.MonthController;
import com.evvivex.elnevex.almanac.controller.ViewController;
import com.evvivex.elnevex.almanac.controller.WeekController;
import com.evvivex.elnevex.almanac.listener.DaySelectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarActivity extends Activity implements DaySelectListener {
    private ViewPager viewPager;
    private RadioGroup viewModeGroup;
    private ImageView backButton;
    private RadioButton dayButton;
    private RadioButton weekButton;
    private RadioButton monthButton;
    private TextView titleView;

    /**
     * Index of the shown page (0 day, 1 week, 2 month); it also indexes controllers and the pager.
     */
    private int viewMode;
    private List<ViewController> controllers;

    /*--------------------------------------------------------------------------------------------------初始化--------------------------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_calendar);

        findViews();
        initControllers();
        setupListeners();
    }

    //设置视图切换和后退键的监听
    private void setupListeners() {
        viewModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // An id outside the three buttons leaves viewMode at its previous value, so the
                // pager and the title stay on the page already shown.
                switch (checkedId) {
                    case R.id.rb_day:
                        viewMode = 0;
                        dayButton.setTextColor(getResources().getColor(R.color.cal_blue));
                        weekButton.setTextColor(getResources().getColor(R.color.cal_black));
                        monthButton.setTextColor(getResources().getColor(R.color.cal_black));
                        break;
                    case R.id.rb_week:
                        viewMode = 1;
                        dayButton.setTextColor(getResources().getColor(R.color.cal_black));
                        weekButton.setTextColor(getResources().getColor(R.color.cal_blue));
                        monthButton.setTextColor(getResources().getColor(R.color.cal_black));
                        break;
                    case R.id.rb_month:
                        viewMode = 2;
                        dayButton.setTextColor(getResources().getColor(R.color.cal_black));
                        weekButton.setTextColor(getResources().getColor(R.color.cal_black));
                        monthButton.setTextColor(getResources().getColor(R.color.cal_blue));
                        break;
                }
                viewPager.setCurrentItem(viewMode);
                // Each controller keeps the last title it pushed, so switching back to a page
                // shows its own month text rather than the text another page pushed.
                titleView.setText(controllers.get(viewMode).title);
            }
        });



        //设置后退键的监听
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*--------------------------------------------------------------------------------------------------控件初始化--------------------------------------------------------------------------------------------------*/
    //初始化控制器
    private void initControllers() {
        // The list order fixes the page positions that viewMode, the radio ids and showDate rely
        // on; index 0 must stay the DayController because showDate casts it.
        controllers = new ArrayList<>();
        // Passing this twice gives each controller both its Context and its DaySelectListener; the
        // month page later casts the Context back to CalendarActivity to call showDate.
        controllers.add(new DayController(this, this));
        controllers.add(new WeekController(this, this));
        controllers.add(new MonthController(this, this));

        // All three pages stay attached: a month grid that the pager adds again ignores taps.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new DatePagerAdapter());
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        // This runs after the controllers are built, so it replaces the titles they pushed while
        // refreshing in their constructors; Calendar.MONTH is zero-based, so +1 gives the month
        // number shown.
        titleView.setText(year + "年" + month + "月");
        // The checked-change listener is attached only later, in setupListeners, so this first
        // check does not run it: no button is recoloured and no controller title is read.
        viewModeGroup.check(R.id.rb_day);
    }

    //查找控件
    private void findViews() {
        viewModeGroup = (RadioGroup) findViewById(R.id.activity_rg);
        dayButton = (RadioButton) findViewById(R.id.rb_day);
        weekButton = (RadioButton) findViewById(R.id.rb_week);
        monthButton = (RadioButton) findViewById(R.id.rb_month);
        viewPager = (ViewPager) findViewById(R.id.activity_viewpager);
        backButton = (ImageView) findViewById(R.id.iv_back_alm);
        titleView = (TextView) findViewById(R.id.tv_title_msg);
    }

    @Override
    public void onDaySelected(String text) {
        titleView.setText(text);
    }

    //显示日期
    public void showDate(Calendar calendar) {
        //切换到日视图
        viewMode = 0;
        // If the day button was not yet checked, this fires the listener, which already selects
        // page 0. The colours and the page are still set here so that they also hold when the
        // button was already checked and no change event fires.
        viewModeGroup.check(R.id.rb_day);
        dayButton.setTextColor(getResources().getColor(R.color.cal_blue));
        weekButton.setTextColor(getResources().getColor(R.color.cal_black));
        monthButton.setTextColor(getResources().getColor(R.color.cal_black));

        //显示详情
        viewPager.setCurrentItem(0);
        // refresh queries the almanac data for the new date and pushes that date's year and month
        // as the title.
        DayController controller = (DayController) controllers.get(0);
        controller.setDate(calendar);
        controller.refresh();
    }

    /*--------------------------------------------------------------------------------------------------主页翻页数据适配--------------------------------------------------------------------------------------------------*/
    private class DatePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return controllers != null ? controllers.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view is the controller's own view, created once in its constructor, so
            // adding and removing it never rebuilds the controller; isViewFromObject works because
            // the same View is returned as the key.
            View view = controllers.get(position).view;
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
