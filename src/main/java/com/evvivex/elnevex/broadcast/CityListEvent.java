package com.evvivex.elnevex.broadcast;

import com.evvivex.elnevex.widget.weather.model.City;

import java.util.List;

/**
 * The cities whose weather has just been fetched, in page order.
 */
public class CityListEvent {

	public final List<City> cities;

	public CityListEvent(List<City> cities) {
		this.cities = cities;
	}
}
