/*
 * Robolectric tests of the dial pad. They press keys on a real DialActivity and check the number
 * typed into the field, the name of the last key spoken, and the ACTION_CALL intent that the call
 * button starts. They also check that the field is emptied after the call and that an empty field
 * starts nothing.
 */
package com.elnevex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.speech.SpeechManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import stubs.HostStubs;

@RunWith(RobolectricTestRunner.class)
public class DialActivityTest {

	@Before
	public void setUp() {
		HostStubs.register();
		// Drops the SpeechManager singleton, so this test's activity builds a new TextToSpeech and
		// getLastTextToSpeechInstance returns it.
		ReflectionHelpers.setStaticField(SpeechManager.class, "instance", null);
	}

	@Test
	public void theKeysBuildTheNumberThatTheCallButtonDialsThenTheFieldClears() {
		DialActivity activity = Robolectric.buildActivity(DialActivity.class).setup().get();
		EditText number = activity.findViewById(R.id.editview_dial_num);
		// Six presses give "10086*": the last key adds "*" and is spoken as voice_star, so the
		// spoken-text check only sees that key.
		for (int key : new int[] { R.id.btn_dial_num_1, R.id.btn_dial_num_0, R.id.btn_dial_num_0,
				R.id.btn_dial_num_8, R.id.btn_dial_num_6, R.id.btn_dial_num_x }) {
			activity.findViewById(key).performClick();
		}
		assertEquals("10086*", number.getText().toString());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertEquals(activity.getString(R.string.voice_star), Shadows.shadowOf(tts).getLastSpokenText());

		// The repeal key removes the last character, turning "10086*" into "10086".
		activity.findViewById(R.id.btn_dial_repeal).performClick();
		assertEquals("10086", number.getText().toString());

		activity.findViewById(R.id.layout_single_call).performClick();
		Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		// Runs the tasks posted on the main looper; the field is checked for emptiness only after
		// they run.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", number.getText().toString());

		// With the field empty, the call button places no call.
		activity.findViewById(R.id.layout_single_call).performClick();
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void theHashKeyStaysInTheDialedNumber() {
		DialActivity activity = Robolectric.buildActivity(DialActivity.class).setup().get();
		// The keys give "*100#" and the call button is pressed last, so the started intent holds
		// the whole number.
		for (int key : new int[] { R.id.btn_dial_num_x, R.id.btn_dial_num_1, R.id.btn_dial_num_0,
				R.id.btn_dial_num_0, R.id.btn_dial_num_j, R.id.layout_single_call }) {
			activity.findViewById(key).performClick();
		}
		Intent call = Shadows.shadowOf(activity).getNextStartedActivity();
		// Reads the number part of the tel URI, which shows that both "*" and "#" reach the dialed
		// number.
		assertEquals("*100#", call.getData().getSchemeSpecificPart());
	}
}
