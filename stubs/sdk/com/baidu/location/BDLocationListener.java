// Stand-in for the Baidu location SDK's listener type (not served by any registry).
// The fixes come from the project's own widget.weather.location.LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
