package com.evvivex.elnevex.broadcast;

/**
 * A single-city weather request failed; code tells where.
 */
public class WeatherErrorEvent {

	public final String code;

	public WeatherErrorEvent(String code) {
		this.code = code;
	}
}
