package com.evvivex.elnevex.broadcast;

/**
 * A city chosen on the add-city screens, with the province it belongs to.
 */
public class AddCityEvent {

	public final String cityName;
	public final String province;

	public AddCityEvent(String cityName, String province) {
		this.cityName = cityName;
		this.province = province;
	}
}
