package com.evvivex.elnevex.provider;

import android.net.Uri;

/**
 * The URIs of the app's own desk-item provider.
 */
public interface ProviderUris {

	String AUTHORITY = "com.android.launcher5.elnevex.provider";

	interface DeskItemColumns {
		/** The home's contact cells: position, name, number. */
		Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/deskitem");
		/** The contacts bound to home cells, by position. */
		Uri SIM_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/simcontact");
	}
}
