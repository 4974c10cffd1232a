// Stands in for MSimSmsManager, the per-slot SmsManager of Qualcomm's dual-SIM framework, which the
// SDK and Robolectric do not have: a text for a slot goes out through the host's SmsManager
// (Robolectric's) of the subscription in that slot.
package android.telephony;

import android.app.PendingIntent;

public class MSimSmsManager {

	private static final MSimSmsManager instance = new MSimSmsManager();

	public static MSimSmsManager getDefault() {
		return instance;
	}

	public void sendTextMessage(String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent, int slot) {
		SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getSubscriptionId(slot))
				.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
	}
}
