/*
 * Checks whether a package is the system's default SMS app and, if not, asks the system to switch
 * to it through the change-default intent. Below API 19 the check reports false and no request is
 * made.
 */
package com.evvivex.elnevex.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Telephony;

/*短信 默认应用APP 设置*/
public class DefaultSmsHelper {

	/**
	 * With no default SMS app set, getDefaultSmsPackage gives null and the result is false.
	 */
	public static boolean isDefaultSmsApp(Context context, String packageName){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String sms=Telephony.Sms.getDefaultSmsPackage(context);
			if(sms != null){
				return sms.equals(packageName);
			}
		}
		return false;
	}

	public static void setDefaultSmsApp(Context context, String packageName){
		 // Skips the request when the package is already the default, so no needless prompt
		 // appears.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isDefaultSmsApp(context,packageName)) {
			 Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
			 intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
			 // The system asks the user to confirm the change; the outcome is not observed here.
			 context.startActivity(intent);
		 }
	}
}
