/*
 * Serializable data holder for one place's weather: the current temperature and weather, the daily
 * high and low, and a list of Day forecasts, plus a display name, an area id and a separate
 * cityName. The network threads fill it through its setters and pass it on, and each field stays
 * null until it is set.
 */
package com.evvivex.elnevex.widget.weather.model;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable{
	private String areaId;
	private String highTemp;
	private String name;
	private String cityName;
	private String lowTemp;
	private String weather;
	private String temperature;
	private List<Day> dayList;
	/**
	 * Fixed serial id, so objects serialized with this field layout keep deserializing while the
	 * value is left unchanged.
	 */
	private static final long serialVersionUID = -6777342664737164401L;
	public String getHighTemp() {
		return highTemp;
	}
	public void setHighTemp(String highTemp) {
		this.highTemp = highTemp;
	}
	public String getLowTemp() {
		return lowTemp;
	}
	public void setLowTemp(String lowTemp) {
		this.lowTemp = lowTemp;
	}
	public City() {
		super();
	}

	public String getAreaId() {
		return areaId;
	}
	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public List<Day> getDayList() {
		return dayList;
	}
	public void setDayList(List<Day> dayList) {
		this.dayList = dayList;
	}
	
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	/**
	 * Shows cityName, name, weather, temperature and the dayList, each Day rendered by
	 * Day.toString; areaId and the high and low temperatures are left out.
	 */
	@Override
	public String toString() {
		return "City [Cityname=" + cityName + ", name=" + name
				+ ", weather=" + weather
				+ ", temperature=" + temperature + ", DayLsit=" + dayList
				+ "]";
	}
	
	
	

}
