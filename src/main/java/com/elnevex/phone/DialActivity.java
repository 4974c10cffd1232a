package com.elnevex.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.speech.SpeechManager;

/**
 * 拨号盘: the keys build the number in the edit field and speak their digit, the delete button
 * removes the last digit and the call button dials the number. CallSmsDispatcher's
 * ACTION_CLEAR_NUMBER broadcast, sent once a call is placed, clears the field.
 */
public class DialActivity extends Activity implements OnClickListener {

	public static final String ACTION_CLEAR_NUMBER = "ACTION_CLEAR_NUMBER";

	/** The keys in the pad's order, which R.array.DIAL_DIGITS_NUMBER and DIGITS follow. */
	private static final int[] KEY_IDS = { R.id.btn_dial_num_1, R.id.btn_dial_num_2,
			R.id.btn_dial_num_3, R.id.btn_dial_num_4, R.id.btn_dial_num_5, R.id.btn_dial_num_6,
			R.id.btn_dial_num_7, R.id.btn_dial_num_8, R.id.btn_dial_num_9, R.id.btn_dial_num_x,
			R.id.btn_dial_num_0, R.id.btn_dial_num_j };
	private static final String DIGITS = "123456789*0#";

	private EditText numberText;
	/** What each key speaks. */
	private String[] digitVoices;

	private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			numberText.setText("");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_dial);
		numberText = (EditText) findViewById(R.id.editview_dial_num);
		digitVoices = getResources().getStringArray(R.array.DIAL_DIGITS_NUMBER);
		for (int id : KEY_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.btn_dial_repeal).setOnClickListener(this);
		findViewById(R.id.layout_single_call).setOnClickListener(this);
		registerReceiver(clearReceiver, new IntentFilter(ACTION_CLEAR_NUMBER));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_dial_repeal) {
			Editable number = numberText.getText();
			if (number.length() > 0) {
				number.delete(number.length() - 1, number.length());
			}
		} else if (id == R.id.layout_single_call) {
			String number = numberText.getText().toString();
			// An empty number places no call.
			if (number.length() > 0) {
				CallSmsDispatcher.dialWithSimChoice(this, number, false);
			}
		} else {
			for (int i = 0; i < KEY_IDS.length; i++) {
				if (KEY_IDS[i] == id) {
					numberText.append(DIGITS.substring(i, i + 1));
					SpeechManager.getInstance(this).speak(digitVoices[i]);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(clearReceiver);
	}
}
