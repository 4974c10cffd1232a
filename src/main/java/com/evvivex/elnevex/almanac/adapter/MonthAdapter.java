/*
 * Feeds a GridView with a fixed six-week block of dates around one month, each cell showing the
 * day number and a LunarDate text. A constructor builds the 42 dates once by moving a Calendar
 * back to the Sunday that starts the grid and then stepping it one day at a time. getView then
 * colours each cell by weekend, by whether it belongs to the grid's month, and by whether it is
 * the day the adapter was built.
 */
package com.evvivex.elnevex.almanac.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.almanac.utils.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 日历Adapter
 */
public class MonthAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The second constructor replaces this with the caller's Calendar and moves that object while
     * building; MonthController passes a fresh copy for each grid.
     */
    private Calendar mRenderCal = Calendar.getInstance();
    Resources res;
    ArrayList<Date> cells;
    /**
     * Captured when the adapter is built, so an adapter kept past midnight still marks the earlier
     * day.
     */
    private Calendar mCal = Calendar.getInstance();
    /**
     * Zero-based month of the grid's main month, set in moveToGridStart; cells in any other month
     * are greyed.
     */
    private int iMonth = 0;

    public MonthAdapter(Activity context) {
        this.mContext = context;
        res = mContext.getResources();
        cells = buildDates();
    }

    public MonthAdapter(Context context, Calendar calendar) {
        this.mRenderCal = calendar;
        this.mContext = context;
        res = mContext.getResources();
        cells = buildDates();
    }

    /**
     * 构建要显示的日期
     */
    private ArrayList<Date> buildDates() {
        moveToGridStart();
        ArrayList<Date> days = new ArrayList<Date>();

        // Six rows of seven always fit a month: the longest lead-in is seven days, for a 1st on
        // Sunday, and 7 + 31 = 38 is at most 42.
        for (int i = 1; i <= 42; i++) {
            days.add(mRenderCal.getTime());
            mRenderCal.add(Calendar.DATE, 1);
        }

        return days;
    }

    /**
     * 移动到grid开始的位置
     */
    private void moveToGridStart() {
        mRenderCal.set(Calendar.DATE, 1);
        iMonth = mRenderCal.get(Calendar.MONTH);
        // Gives the days since Monday: Monday (2) gives 0, Saturday (7) gives 5, and Sunday (1)
        // gives -1, which becomes 6.
        int dow = mRenderCal.get(Calendar.DAY_OF_WEEK) - 2;
        dow = dow >= 0 ? dow : 6;
        mRenderCal.add(Calendar.DAY_OF_WEEK, -dow);
        // One more day back puts the first cell on the Sunday before that Monday. For example, a
        // 1st on Wednesday gives dow 2, so the calendar steps back to Monday and then to Sunday,
        // leaving three leading cells; a 1st on Sunday steps back six days and then one more, a
        // whole leading week.
        mRenderCal.add(Calendar.DATE, -1);
    }

    @Override
    public int getCount() {
        return cells.size();
    }

    /**
     * 获取某天
     */
    public Date getDate(int index) {
        return cells.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getDate(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_gv_month, null);
            holder = new ViewHolder();
            holder.tvLunar = (TextView) convertView.findViewById(R.id.tv_item_lun);
            holder.tvSolar = (TextView) convertView.findViewById(R.id.tv_item_sol);
            holder.llBackGround = (LinearLayout) convertView.findViewById(R.id.ll_item_week);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background and text colours are reset on every bind because convertView is recycled.
        holder.llBackGround.setBackgroundColor(res.getColor(R.color.color_white));
        holder.tvSolar.setTextColor(res.getColor(R.color.cal_black));
        holder.tvLunar.setTextColor(res.getColor(R.color.cal_black));
        //取出单元
        Date d = getDate(position);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int mon = c.get(Calendar.MONTH);
        int dow = c.get(Calendar.DAY_OF_WEEK);
        //周末标红，非本月日期标灰
        if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) {
            holder.tvSolar.setTextColor(res.getColor(R.color.cal_red));
            holder.tvLunar.setTextColor(res.getColor(R.color.cal_red));
        }
        // This check comes after the weekend check, so a weekend outside the month ends grey; the
        // today check below comes later still, so its white text wins over both.
        if (mon != iMonth) {
            holder.tvSolar.setTextColor(res.getColor(R.color.cal_gray));
            holder.tvLunar.setTextColor(res.getColor(R.color.cal_gray));
        }
        //农历
        LunarDate ld = new LunarDate(c);
        if (isSameDay(mCal.getTime(), d)) {
            holder.llBackGround.setBackgroundColor(res.getColor(R.color.cal_blue));
            holder.tvSolar.setTextColor(res.getColor(R.color.color_white));
            holder.tvLunar.setTextColor(res.getColor(R.color.color_white));
        }
        //公历
        int days = d.getDate();
        holder.tvSolar.setText(String.valueOf(days));
        holder.tvLunar.setText(ld.toString());
        return convertView;
    }

    //判断是否是同一天
    private Boolean isSameDay(Date d1, Date d2) {
        if (d1.getYear() == d2.getYear() && d1.getMonth() == d2.getMonth()
                && d1.getDate() == d2.getDate()) {
            return true;
        }
        return false;
    }

    //viewHolder类缓存视图
    private class ViewHolder {
        TextView tvLunar;
        TextView tvSolar;
        LinearLayout llBackGround;
    }
}
