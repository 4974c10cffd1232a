package com.evvivex.elnevex.unread.provider;

import android.net.Uri;

/**
 * URIs of the host's text messages that the unread counts watch.
 */
public class SmsUris {

	/** The SMS provider's root; a change of any box or thread is reported under it. */
	public static final Uri CONTENT_URI = Uri.parse("content://sms");
}
