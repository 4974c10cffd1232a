/*
 * Fills a list with candidate cities for one province and lets the user pick one to follow. Each
 * row shows the city name, and shows the check icon only when CityDatabase already holds that
 * name. Tapping a new name posts an AddCityEvent with the name and the province given to the
 * constructor, then closes the hosting activity. WeatherMainActivity's subscriber turns that event
 * into a weather fetch. Tapping a name already saved only shows a toast.
 */
package com.evvivex.elnevex.widget.weather;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.broadcast.AddCityEvent;
import com.evvivex.elnevex.widget.weather.db.CityDatabase;
import com.evvivex.elnevex.widget.weather.model.City;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CityAddAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<City> cities;
	private String province;
	private String source;
	private Activity activity;
	private CityDatabase weatherStore;

	public CityAddAdapter(Activity context, List<City> cities, String source, String province) {
		this.inflater = LayoutInflater.from(context);
		this.cities = cities;
		this.source = source;
		this.province = province;
		this.activity = context;
		// The store is asked on each bind and on each tap rather than cached here, so a row
		// reflects the store as it is when drawn.
		this.weatherStore = CityDatabase.getInstance(context);
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int i) {
		return cities.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so an id only names the same city while the list is unchanged.
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		CityViewHolder holder = null;
		// Rows are recycled: a row is inflated once and its two views are kept in the tag, so
		// later binds skip findViewById.
		if (convertView == null) {
			holder = new CityViewHolder();
			convertView = inflater.inflate(R.layout.city_item, null);
			holder.cityNameView = (TextView) convertView.findViewById(R.id.tv_myText);
			holder.chosenIcon = (ImageView) convertView.findViewById(R.id.iv_ischoosed);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		if (weatherStore.hasCity(cities.get(position).getName())) {
			holder.chosenIcon.setVisibility(View.VISIBLE);

		} else {
			holder.chosenIcon.setVisibility(View.GONE);
		}
		holder.cityNameView.setText(cities.get(position).getName());
		// The listener is set again on every bind because a recycled row may now show a different
		// position.
		holder.cityNameView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The store is checked again at tap time because it may have changed since the row
				// was drawn.
				if (!weatherStore.hasCity(cities.get(position).getName())) {
					EventBus.getDefault().post(new AddCityEvent(cities.get(position).getName(), province));
					activity.finish();
				} else {
					Toast.makeText(activity, "您已经添加该城市，请不要重复添加", 500).show();
				}
			}
		});
		return convertView;
	}

	class CityViewHolder {
		TextView cityNameView;
		ImageView chosenIcon;
	}
}
