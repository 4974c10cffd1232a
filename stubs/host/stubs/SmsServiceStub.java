// Stands in for the host's SMS service ("isms"), which Robolectric does not have: SmsManager asks
// it which subscription sends texts before it splits a text into parts. The answer is the default
// SMS subscription that Robolectric's SubscriptionManager holds; its other questions get the
// answers of a phone without IMS.
package stubs;

import android.os.IBinder;
import android.os.IInterface;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;

public class SmsServiceStub implements IInterface {

	public static void register() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new SmsServiceStub());
	}

	public int getPreferredSmsSubscription() {
		return SubscriptionManager.getDefaultSmsSubscriptionId();
	}

	@Override
	public IBinder asBinder() {
		return null;
	}
}
