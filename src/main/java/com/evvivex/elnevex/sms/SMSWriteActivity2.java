package com.evvivex.elnevex.sms;

import android.os.Bundle;

import com.android.launcher5.elnevex.R;

/**
 * Writes and sends a text to the recipients typed or picked; "message" pre-fills the text.
 */
public class SMSWriteActivity2 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smswrite_activity2);
	}
}
