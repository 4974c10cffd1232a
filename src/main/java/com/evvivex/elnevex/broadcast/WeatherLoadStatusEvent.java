package com.evvivex.elnevex.broadcast;

/**
 * true: the saved cities changed and the weather screen reloads them; false: a fetch failed.
 */
public class WeatherLoadStatusEvent {

	public final boolean success;

	public WeatherLoadStatusEvent(boolean success) {
		this.success = success;
	}
}
