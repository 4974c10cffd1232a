/*
 * Tests of the spoken announcement for incoming calls. setUp grabs the TextToSpeech inside a new
 * SpeechManager, turns name reading on and saves one contact. Each test then fakes call-state
 * broadcasts and reads what was spoken. A known caller is read by name and an unknown one by
 * number. Nothing is said on vibrate or with name reading off, and going off-hook stops the
 * speech.
 */
package com.elnevex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.contacts.ContactsManager;
import com.evvivex.elnevex.speech.SpeechManager;
import com.evvivex.elnevex.util.LauncherPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

import stubs.HostStubs;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowTelephonyManager telephony;
	private TextToSpeech tts;

	@Before
	public void setUp() {
		HostStubs.register();
		ReflectionHelpers.setStaticField(SpeechManager.class, "instance", null);
		// Takes the engine from SpeechManager's private field, since the spoken text is read from
		// that instance's shadow.
		tts = ReflectionHelpers.getField(SpeechManager.getInstance(app), "textToSpeech");
		telephony = Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		LauncherPrefs.setReadNameEnabled(app, true);
		ContactsItem contact = new ContactsItem();
		contact.setName("张三");
		contact.setPhone("13800138000");
		ContactsManager.getInstance(app).addContact(contact);
	}

	/** The host's broadcast of a new call state, to the receiver that the manifest names. */
	private void callState(int state, String number) {
		// Sets the state that the receiver can read back from TelephonyManager, then sends the
		// broadcast with the number as its extra.
		telephony.setCallState(state, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	/** What is said when the phone rings: the announcement repeats, so only until it starts. */
	private String ring(String number) {
		// Cleared, so that a null afterwards means nothing was said for this ring.
		Shadows.shadowOf(tts).clearLastSpokenText();
		callState(TelephonyManager.CALL_STATE_RINGING, number);
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		// Stops at the first spoken text. If the looper runs out of tasks first, the result stays
		// null, as in the silent cases.
		while (Shadows.shadowOf(tts).getLastSpokenText() == null && !looper.isIdle()) {
			looper.runOneTask();
		}
		return Shadows.shadowOf(tts).getLastSpokenText();
	}

	private void endRinging(int state) {
		callState(state, null);
		// Runs the tasks that the new state posted, so the announcement's end can be checked.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aRingingCallIsAnnouncedUntilItIsAnswered() {
		assertEquals(app.getString(R.string.incomming_call_voice, "张三"), ring("13800138000"));
		endRinging(TelephonyManager.CALL_STATE_OFFHOOK);
		// Going off-hook leaves the engine stopped.
		assertTrue(Shadows.shadowOf(tts).isStopped());
	}

	@Test
	public void anUnknownCallerIsReadByNumberAndNothingIsSaidWhenSilentOrSwitchedOff() {
		assertEquals(app.getString(R.string.incomming_call_voice, "10086"), ring("10086"));
		endRinging(TelephonyManager.CALL_STATE_IDLE);

		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// With the ringer on vibrate, the call is not announced.
		assertNull(ring("10086"));
		endRinging(TelephonyManager.CALL_STATE_IDLE);

		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		LauncherPrefs.setReadNameEnabled(app, false);
		// With the ringer back to normal, switching name reading off alone is enough to keep it
		// silent.
		assertNull(ring("10086"));
	}
}
