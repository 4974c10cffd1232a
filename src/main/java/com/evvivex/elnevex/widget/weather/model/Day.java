/*
 * Serializable holder for one forecast day: a day label, its weather and a temperature string. The
 * weather threads build three of these for each City.
 */
package com.evvivex.elnevex.widget.weather.model;

import java.io.Serializable;

public class Day implements Serializable{
	private String weather;
	private String day;
	private String temperature;
    private static final long serialVersionUID = -7334075453505711395L;
	public String getWeather() {
		return weather;
	}
	public void setWeather(String weather) {
		this.weather = weather;
	}
	public String getDay() {
		return day;
	}
	public void setDay(String day) {
		this.day = day;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	
	/**
	 * Static getter that returns the same constant Java serialization uses for this class.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		return "Day [weather=" + weather + ", day=" + day
				+ ", temperature=" + temperature + "]";
	}
}
