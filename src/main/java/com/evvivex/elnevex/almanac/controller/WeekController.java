/*
 * Shows a week grid of eight day cells, running from a Sunday to the Sunday after, each with its
 * day of month and lunar text, and lets the user page by week with buttons or a horizontal fling.
 * The calendar field is a shared cursor: after each rebuild it rests on the last cell's Sunday,
 * and the next-week and previous-week methods step from there. refresh() fills the list for the
 * current week and also creates the date format and gesture detector that the adapter and touch
 * handling use, so it has to run before them. Tapping a cell hands that day's Calendar to the
 * hosting CalendarActivity.
 */
package com.evvivex.elnevex.almanac.controller;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.almanac.CalendarActivity;
import com.evvivex.elnevex.almanac.bean.CalendarDay;
import com.evvivex.elnevex.almanac.listener.DaySelectListener;
import com.evvivex.elnevex.almanac.utils.LunarDate;
import com.evvivex.elnevex.almanac.views.LineGridView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 周视图
 */
public class WeekController extends ViewController implements View.OnTouchListener {
	/**
	 * A fling changes the week only if it moves more than 120 px sideways at over 200 px/s and
	 * drifts no more than 250 px vertically.
	 */
	private static final int SWIPE_DISTANCE = 120;
	private static final int SWIPE_VELOCITY = 200;
	private static final int MAX_VERTICAL_OFFSET = 250;
	private ButtonClickListener clickListener;
	private GestureDetector gestureDetector = null;
	private Calendar calendar;
	private Date date;
	private DateFormat dateFormat;
	private Button previousButton;
	private Button currentButton;
	private Button nextButton;
	private LineGridView weekGrid;
	private CalendarDay selectedDay;
	/**
	 * Cell data for the adapter; each rebuild fills it with eight consecutive days, Sunday first.
	 */
	private List<CalendarDay> days;
	private WeekAdapter adapter;
	/**
	 * Set only by refresh().
	 */
	private int todayIndex = -1;//当天是星期几，1为星期日
	/**
	 * Eight labels, one per grid position, so Sunday appears at both ends.
	 */
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六", "日"};
	public WeekController(Context context, DaySelectListener dayClickListener) {
		super(context, dayClickListener);
		// refresh and bindGridClick use days, adapter and weekGrid, which only createView assigns,
		// so createView must already have run by this point.
		refresh();
		bindGridClick();
	}

	private void bindGridClick() {
		weekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The context must be a CalendarActivity; the cast fails for any other context.
				CalendarDay day=adapter.getDay(position);
				((CalendarActivity) context).showDate(day.calendar);
			}
		});
	}

	/**
	 * Inflates the layout and wires the buttons and grid; the day list starts empty and the
	 * adapter shows nothing until refresh fills the list.
	 */
	@Override
	public View createView(Context context) {
		View view = View.inflate(context, R.layout.controller_week, null);
		weekGrid=(LineGridView)view.findViewById(R.id.gv);
		previousButton = (Button) view.findViewById(R.id.btn_pre);
		currentButton = (Button) view.findViewById(R.id.btn_cur);
		nextButton = (Button) view.findViewById(R.id.btn_next);

		clickListener = new ButtonClickListener();

		// Grid touches go to onTouch, which feeds them to the swipe detector.
		weekGrid.setOnTouchListener(this);
		previousButton.setOnClickListener(clickListener);
		currentButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);

		days = new ArrayList<CalendarDay>();
		adapter=new WeekAdapter();
		weekGrid.setAdapter(adapter);

		return view;
	}

	/**
	 * 左右切换周
	 */
	private class SwipeListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		/**
		 * Returns true only when the week changed; a right-to-left fling moves forward and a
		 * left-to-right fling moves back.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			if (Math.abs(e1.getY() - e2.getY()) > MAX_VERTICAL_OFFSET) {
				return false;
			}

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
				showNextWeek();

			}
			// left to right swipe
			else if (e2.getX() - e1.getX() > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
				showPreviousWeek();
			}
			else
			{
				return false;
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

	}

	/**
	 * 上一周、本周、下一周按钮的点击事件监听器
	 */
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_pre: // 上一周
				showPreviousWeek();
				break;
			case R.id.btn_cur: // 本周
				reloadWeek();
				break;
			case R.id.btn_next: // 下一周
				showNextWeek();
				break;

			}
		}

	}

	@Override
	public void refresh() {

		// A new detector is made on each refresh, and onTouch relies on it being set.
		gestureDetector = new GestureDetector(new SwipeListener());

		calendar = Calendar.getInstance();
		// The title is taken from today, before the cursor moves back to the week's Sunday.
		showMonthTitle(calendar);
		todayIndex=calendar.get(Calendar.DAY_OF_WEEK);
		int dayOfWeek = todayIndex;
		// Steps back one day at a time to the Sunday that starts the week. For example, a
		// Wednesday (DAY_OF_WEEK 4) steps back three days, and on a Sunday the loop does not run.
		while (dayOfWeek != Calendar.SUNDAY) {
			calendar.add(Calendar.DATE, -1);
			dayOfWeek=calendar.get(Calendar.DAY_OF_WEEK);
		}
		CalendarDay day = new CalendarDay();
		LunarDate lunarCalendar = new LunarDate(calendar);
		day.lunarText =lunarCalendar.getLunarDayText();
		date = calendar.getTime();
		day.calendar.setTime(date);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		day.dateText = dateFormat.format(date);
		// refresh appends without clearing; createView gives the first call an empty list, and
		// reloadWeek clears it before later calls.
		days.add(day);
		// Seven more days follow, so the list holds eight cells and the cursor ends on the next
		// Sunday, which is where showNextWeek and showPreviousWeek start from.
		for (int i = 1; i < 8; i++) {
			CalendarDay newday = new CalendarDay();
			calendar.add(Calendar.DATE, 1);
			LunarDate lc = new LunarDate(calendar);
			newday.lunarText = lc.getLunarDayText();
			date = calendar.getTime();
			newday.calendar.setTime(date);

			newday.dateText = dateFormat.format(date);
			days.add(newday);
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true, consuming the event, only when a fling switched the week; other events are
		// passed on to the grid's own handling.
		return gestureDetector.onTouchEvent(event);
	}

	private class ViewHolder {
		LinearLayout container;
		TextView solarText;
		TextView lunarText;
		TextView weekdayText;
	}

	/**
	 * 周视图日历控件适配器
	 */
	private class WeekAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getDay(position);
		}

		@Override
		public int getCount() {
			return days.size();
		}
		public CalendarDay getDay(int position)
		{
			return days.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_gv_week, null);
				holder = new ViewHolder();
				holder.solarText = (TextView) convertView.findViewById(R.id.tv_item_sol);
				holder.lunarText = (TextView) convertView.findViewById(R.id.tv_item_lun);
				holder.weekdayText = (TextView) convertView.findViewById(R.id.tv_item_weekday);
				holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item_week);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled cell may still carry another day's colours.
			holder.container.setBackgroundColor( context.getResources().getColor(R.color.color_white));
			holder.weekdayText.setTextColor( context.getResources().getColor(R.color.cal_black));
			holder.solarText.setTextColor( context.getResources().getColor(R.color.cal_black));
			holder.lunarText.setTextColor( context.getResources().getColor(R.color.cal_black));
			// The first cell, the starting Sunday, is drawn in cal_gray.
			if(position==0)
			{
				holder.weekdayText.setTextColor( context.getResources().getColor(R.color.cal_gray));
				holder.solarText.setTextColor( context.getResources().getColor(R.color.cal_gray));
				holder.lunarText.setTextColor( context.getResources().getColor(R.color.cal_gray));
			}
			// Today is found by comparing formatted text with today's date and gets the blue
			// background with white text, which overrides the grey when today is the first cell.
			if(days.get(position).dateText.equals(dateFormat.format(new Date())))
			{
				holder.container.setBackgroundColor( context.getResources().getColor(R.color.cal_blue));
				holder.weekdayText.setTextColor( context.getResources().getColor(R.color.color_white));
				holder.solarText.setTextColor( context.getResources().getColor(R.color.color_white));
				holder.lunarText.setTextColor( context.getResources().getColor(R.color.color_white));
			}
			holder.weekdayText.setText("周" + WEEK_NAMES[position]);
			CalendarDay day=days.get(position);
			// dateText is yyyy-MM-dd, so the characters from index 8 are the two-digit day, e.g.
			// "05".
			holder.solarText.setText(day.dateText.substring(8));
			holder.lunarText.setText(day.lunarText);
			return convertView;
		}
	}

	/**
	 * 显示天数至顺序list中
	 */
	private void showNextWeek() {
		int nowDayOfWeek = 0;
		days.clear();
		// Adding zero days leaves the cursor on the previous last Sunday, so the new week begins
		// with the day the old one ended on; for example, cells Sun 1..Sun 8 become Sun 8..Sun 15.
		calendar.add(Calendar.DATE, nowDayOfWeek);
		selectedDay = new CalendarDay();
		LunarDate lc = new LunarDate(calendar);
		selectedDay.lunarText = lc.getLunarDayText();
		date = calendar.getTime();
		selectedDay.calendar.setTime(date);
		selectedDay.dateText = dateFormat.format(date);
		days.add(selectedDay);
		for (int i = 0; i < 7; i++) {
			CalendarDay day = new CalendarDay();
			calendar.add(Calendar.DATE, 1);
			LunarDate lCalendar = new LunarDate(calendar);
			day.lunarText = lCalendar.getLunarDayText();
			date = calendar.getTime();
			day.calendar.setTime(date);
			day.dateText = dateFormat.format(date);
			days.add(day);
		}
		adapter.notifyDataSetChanged();
		// The title comes from the cursor after the loop, which is the last cell's day.
		showMonthTitle(calendar);
	}

	/**
	 * 显示天数至顺序list中
	 */
	private void showPreviousWeek() {
		days.clear();
		// Going back 14 days from the last cell's Sunday reaches the first cell of the week
		// before. With cells Sun 8..Sun 15 the cursor moves from 15 to 1, and the list becomes Sun
		// 1..Sun 8.
		calendar.add(Calendar.DATE, -14);
		selectedDay = new CalendarDay();

		LunarDate lc = new LunarDate(calendar);
		selectedDay.lunarText = lc.getLunarDayText();

		date = calendar.getTime();
		selectedDay.calendar.setTime(date);
		selectedDay.dateText = dateFormat.format(date);
		days.add(selectedDay);
		for (int i = 0; i < 7; i++) {
			CalendarDay day = new CalendarDay();
			calendar.add(Calendar.DATE, 1);
			LunarDate lCalendar = new LunarDate(calendar);
			day.lunarText = lCalendar.getLunarDayText();
			date = calendar.getTime();
			day.calendar.setTime(date);
			day.dateText = dateFormat.format(date);
			days.add(day);
		}
		adapter.notifyDataSetChanged();
		showMonthTitle(calendar);
	}

	/**
	 * 显示本周的list中
	 */
	private void reloadWeek() {
		// refresh appends without clearing, so the old eight cells are removed first.
		days.clear();
		refresh();
	}
}
