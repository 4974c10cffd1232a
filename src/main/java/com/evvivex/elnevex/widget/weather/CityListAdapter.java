/*
 * Lists the city names of one province. Tapping a name opens AreaActivity with the name as the
 * "city" extra and the province as "province", then finishes this screen so it does not stay
 * beneath. Rows reuse a view holder kept in the view's tag. Only the name is set on bind, and the
 * check icon keeps whatever visibility the layout gives it.
 */
package com.evvivex.elnevex.widget.weather;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> cities;
	private String province;
	private Activity activity;

	public CityListAdapter(Activity context, List<String> cities, String province) {
		this.inflater = LayoutInflater.from(context);
		this.cities = cities;
		this.province = province;
		this.activity = context;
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
		AreaViewHolder holder = null;
		if (convertView == null) {
			holder = new AreaViewHolder();
			convertView = inflater.inflate(R.layout.city_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_myText);
			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_ischoosed);

			convertView.setTag(holder);
		} else {
			holder = (AreaViewHolder) convertView.getTag();
		}
		holder.nameView.setText(cities.get(position));
		// The listener is set again on every bind because a recycled row may now show another
		// position.
		holder.nameView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AreaActivity.class);
				intent.putExtra("city", cities.get(position));
				intent.putExtra("province", province);
				// SINGLE_TOP reuses an AreaActivity already at the top of the task instead of
				// stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
		});
		return convertView;
	}

	class AreaViewHolder {
		TextView nameView;
		ImageView selectedIcon;
	}
}
