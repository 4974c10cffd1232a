/*
 * Lists province names, one row per string, built from province_item and recycled through a holder
 * stored in the row's tag. Tapping a row's label opens CityActivity with that province in the
 * "province" extra and then finishes the hosting activity, so the province list closes once the
 * city screen starts.
 */
package com.evvivex.elnevex.widget.weather;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter
{
    /**
     * The caller's list of names, kept by reference; getCount and getItem read it directly.
     */
    private List<String> provinces;
    private LayoutInflater inflater;
    private Activity activity;

    public ProvinceAdapter(Activity activity, List<String> provinces)
    {
        this.inflater = LayoutInflater.from(activity);
        this.provinces = provinces;
        this.activity = activity;
    }

    public int getCount()
    {
        return provinces.size();
    }

    public Object getItem(int position)
    {
        return provinces.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parentView)
    {
        ProvinceViewHolder holder = null;
        // Inflate and cache the label only for a fresh row; a recycled row hands back its holder
        // from the tag.
        if (convertView == null)
        {
            holder = new ProvinceViewHolder();
            convertView = inflater.inflate(R.layout.province_item, null);
            holder.label = (TextView) convertView.findViewById(R.id.tv_myText);
            convertView.setTag(holder);

        } else
        {
            holder = (ProvinceViewHolder) convertView.getTag();
        }
        // Text and listener are both set on every bind, so a recycled row never keeps the previous
        // province's name or tap action.
        holder.label.setText(provinces.get(position));
        // The listener sits on the label view, so only taps that land on the label navigate.
        holder.label.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, CityActivity.class);
                // The province is read at tap time from the current list at this index.
                intent.putExtra("province", provinces.get(position));
                // FLAG_ACTIVITY_SINGLE_TOP makes an existing CityActivity at the top of the stack
                // receive the intent through onNewIntent instead of a second copy being created.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                // Finishing after startActivity removes the province list, so Back from the city
                // screen skips it.
                activity.finish();

            }
        });
        return convertView;
    }

    class ProvinceViewHolder
    {
        TextView label;// 控件
    }

}
