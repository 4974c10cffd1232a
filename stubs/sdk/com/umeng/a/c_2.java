// Stand-in for the Umeng analytics SDK's page-session calls (not served by any registry).
// Plain: it records nothing.
package com.umeng.a;

import android.content.Context;

public class c_2 {

	/** Called from onPause. */
	public static void a(Context context) {
	}

	/** Called from onResume. */
	public static void b(Context context) {
	}
}
