package com.elnevex.phone;

import android.app.Activity;
import android.os.Bundle;

import com.android.launcher5.elnevex.R;

/**
 * 拨号盘
 */
public class DialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_dial);
	}
}
