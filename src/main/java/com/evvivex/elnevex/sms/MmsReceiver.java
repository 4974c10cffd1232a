/*
 * Receives the broadcasts it is registered for and does nothing with them.
 */
package com.evvivex.elnevex.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
