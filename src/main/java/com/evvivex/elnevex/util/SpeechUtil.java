package com.evvivex.elnevex.util;

import android.content.Context;

import com.evvivex.elnevex.speech.SpeechManager;

/**
 * Holds the speech synthesizer for the adapters that read texts aloud.
 */
public class SpeechUtil {

	public final SpeechManager synthesizer;

	public SpeechUtil(Context context) {
		synthesizer = SpeechManager.getInstance(context);
	}
}
