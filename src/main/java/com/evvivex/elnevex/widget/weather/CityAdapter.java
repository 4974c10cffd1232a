/*
 * Feeds a list of City objects into a list view, one row per city, built from remove_city_item and
 * reused through a holder kept in the row's tag. A row whose name equals the first city's name is
 * labelled as the current location with the switch icon and no click action. Every other row shows
 * a remove icon that starts WeatherisDeleteActivity with that city's name in the "name" extra. The
 * list is kept by reference, so edits to it appear once the view rebinds.
 */
package com.evvivex.elnevex.widget.weather;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.widget.weather.model.City;

import java.util.List;

public class CityAdapter extends BaseAdapter
{
    /**
     * The caller's list itself, not a copy; the name at index 0 decides which rows count as the
     * current location.
     */
    private List<City> cities;
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * The inflater is taken from the activity once here and reused for every row.
     */
    public CityAdapter(Activity activity, List<City> cities)
    {
        this.inflater = LayoutInflater.from(activity);
        this.cities = cities;
        this.activity = activity;
    }

    public int getCount()
    {
        return cities.size();
    }

    public Object getItem(int position)
    {
        return cities.get(position);
    }

    /**
     * The id is just the row index, so it follows a city only while the list order stays the same.
     */
    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parentView)
    {
        CityViewHolder viewHolder = null;
        // A null convertView means the list has no row to recycle: inflate one, look up its two
        // children once and park them in the tag; a recycled row returns them from the tag.
        if (convertView == null)
        {
            viewHolder = new CityViewHolder();
            convertView = inflater.inflate(R.layout.remove_city_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_myText);
            viewHolder.removeIcon = (ImageView) convertView.findViewById(R.id.iv_remove_city);
            convertView.setTag(viewHolder);
        } else
        {
            viewHolder = (CityViewHolder) convertView.getTag();
        }
        // The match is by name, not by index, so a later city with the same name as the first also
        // gets the current-location look. For names [A, B, A], rows 0 and 2 are both prefixed and
        // neither can be removed.
        if (cities.get(position).getName().equals(cities.get(0).getName()))
        {
            viewHolder.nameView.setText("当前位置:" + cities.get(position).getName());
            viewHolder.removeIcon.setImageResource(R.drawable.new_switch);
            // A reused row may still carry the remove action of the city it showed before.
            viewHolder.removeIcon.setOnClickListener(null);
        } else
        {
            viewHolder.nameView.setText(cities.get(position).getName());
            viewHolder.removeIcon.setImageResource(R.drawable.new_remove);
            // The listener looks up cities.get(position) when tapped, not when bound, so it sends
            // whatever name sits at that index at tap time.
            viewHolder.removeIcon.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(activity, WeatherisDeleteActivity.class);
                    intent.putExtra("name", cities.get(position).getName());
                    activity.startActivity(intent);

                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's children so findViewById runs only when a row is first inflated.
     */
    class CityViewHolder
    {
        TextView nameView;
        ImageView removeIcon;
    }
}
