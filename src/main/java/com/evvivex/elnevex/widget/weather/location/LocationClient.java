package com.evvivex.elnevex.widget.weather.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.evvivex.elnevex.util.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Location fixes for the weather and SOS screens, from Android's LocationManager, with the city and
 * province looked up by Geocoder. A fix with a city is handed to the listeners as a BDLocation of
 * type 161; one without an address as type 62. Fixes arrive on the main thread.
 */
public class LocationClient {

	public static final int TYPE_NETWORK_LOCATION = 161;
	public static final int TYPE_CRITERIA_EXCEPTION = 62;

	private LocationManager locationManager;
	private Geocoder geocoder;
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started = false;

	private LocationListener systemListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(context, Locale.CHINA);
	}

	public synchronized void registerListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unregisterListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Asks every enabled provider for updates; the newest last known position, if any, is handed
	 * on right after this call returns.
	 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		Location last = null;
		try {
			for (String provider : locationManager.getProviders(true)) {
				locationManager.requestLocationUpdates(provider, 0, 0, systemListener, Looper.getMainLooper());
				Location known = locationManager.getLastKnownLocation(provider);
				if (known != null && (last == null || known.getTime() > last.getTime())) {
					last = known;
				}
			}
		} catch (SecurityException e) {
			AppLogger.debug("没有定位权限" + e.toString());
		}
		if (last != null) {
			final Location fix = last;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (started) {
						deliver(fix);
					}
				}
			});
		}
	}

	public void stop() {
		started = false;
		locationManager.removeUpdates(systemListener);
	}

	private void deliver(Location location) {
		BDLocation fix = new BDLocation();
		fix.setLatitude(location.getLatitude());
		fix.setLongitude(location.getLongitude());
		fix.setLocType(TYPE_CRITERIA_EXCEPTION);
		try {
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
				fix.setCity(addresses.get(0).getLocality());
				fix.setProvince(addresses.get(0).getAdminArea());
				fix.setLocType(TYPE_NETWORK_LOCATION);
			}
		} catch (Exception e) {
			AppLogger.debug("地址解析失败" + e.toString());
		}
		List<BDLocationListener> targets;
		synchronized (this) {
			targets = new ArrayList<BDLocationListener>(listeners);
		}
		// A copy, since listeners unregister themselves from within the callback.
		for (BDLocationListener listener : targets) {
			listener.onReceiveLocation(fix);
		}
	}
}
