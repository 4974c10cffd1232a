// Stands in for MSimTelephonyManager, the per-slot TelephonyManager of Qualcomm's dual-SIM
// framework, which the SDK and Robolectric do not have: each slot's state is the one that the
// host's TelephonyManager (Robolectric's) reports for that slot.
package android.telephony;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

public class MSimTelephonyManager {

	private static final MSimTelephonyManager instance = new MSimTelephonyManager();

	public static MSimTelephonyManager getDefault() {
		return instance;
	}

	public int getSimState(int slot) {
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephony.getSimState(slot);
	}
}
