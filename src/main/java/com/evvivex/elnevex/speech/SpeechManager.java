package com.evvivex.elnevex.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

/**
 * Speaks the app's texts through the system TextToSpeech engine. One instance serves the whole
 * app; a new text replaces the one being spoken.
 */
public class SpeechManager implements TextToSpeech.OnInitListener {

	private static final String UTTERANCE_ID = "elnevex";

	private static SpeechManager instance;

	private final TextToSpeech textToSpeech;

	/** The text being repeated until cancel(), or null. */
	private volatile String repeatText;

	public static synchronized SpeechManager getInstance(Context context) {
		if (instance == null) {
			instance = new SpeechManager(context.getApplicationContext());
		}
		return instance;
	}

	private SpeechManager(Context context) {
		textToSpeech = new TextToSpeech(context, this);
		textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
			}

			@Override
			public void onDone(String utteranceId) {
				String text = repeatText;
				if (text != null) {
					say(text);
				}
			}

			@Override
			public void onError(String utteranceId) {
			}
		});
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			textToSpeech.setLanguage(Locale.CHINA);
		}
	}

	public void speak(CharSequence text) {
		speak(text == null ? null : text.toString(), false);
	}

	/**
	 * Speaks the text at once. With repeat, it is spoken again each time it ends, until cancel().
	 */
	public void speak(String text, boolean repeat) {
		if (text == null || text.length() == 0) {
			return;
		}
		repeatText = repeat ? text : null;
		say(text);
	}

	public void cancel() {
		repeatText = null;
		textToSpeech.stop();
	}

	private void say(String text) {
		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID);
	}
}
