package com.evvivex.elnevex.sms;

import android.os.Bundle;

import com.android.launcher5.elnevex.R;

/**
 * One conversation: the messages of the thread "threadid" with "number", titled "title".
 */
public class SMSPersonActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smsperson);
	}
}
