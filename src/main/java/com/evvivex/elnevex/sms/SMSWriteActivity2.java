/*
 * Composes a text message and sends it to every recipient held by the ContactsToolBar. Recipients
 * come from the "number" extra, from the picker screen and from the delete screen. Both screens
 * hand back a full list that replaces the current one. Sending goes through the shared SMSManager.
 * The activity watches it with a listener from onCreate to onDestroy: success closes the screen,
 * and failure only shows a toast.
 */
package com.evvivex.elnevex.sms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.sms.widget.ContactsToolBar;
import com.evvivex.elnevex.sms.widget.MessageListener;
import com.evvivex.elnevex.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes and sends a text to the recipients typed or picked; "message" pre-fills the text and
 * "number" the recipient. Each recipient gets it through SMSManager, which saves it to the sent box.
 */
public class SMSWriteActivity2 extends BaseActivity {

	/** SMSContactsAddActivity answers with this result code and the picks under "phone". */
	private static final int RESULT_CONTACTS = 1100;

	private ContactsToolBar toolBar;
	private EditText messageEdit;

	/**
	 * SMSManager is an app-wide instance, so this listener stays registered until onDestroy
	 * removes it. A send started elsewhere would also reach it.
	 */
	private MessageListener sendListener = new MessageListener() {
		@Override
		public void onSendSuccess(SMSManager manager, MessageItem item) {
			ToastHelper.makeToast(SMSWriteActivity2.this, R.string.sms_send_sucess, Toast.LENGTH_SHORT).show();
			// Only success closes the screen; a failure keeps the text and the recipients for
			// another try.
			finish();
		}

		@Override
		public void onSendFailed(SMSManager manager, MessageItem item) {
			ToastHelper.makeToast(SMSWriteActivity2.this, R.string.sms_send_fail, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smswrite_activity2);
		setTitle(R.string.title_activity_smswrite);
		toolBar = (ContactsToolBar) findViewById(R.id.contacts_edit);
		messageEdit = (EditText) findViewById(R.id.sms_edit);
		Intent intent = getIntent();
		String message = intent.getStringExtra("message");
		if (message != null) {
			messageEdit.setText(message);
		}
		String number = intent.getStringExtra("number");
		if (number != null && number.length() > 0) {
			// The raw number goes through the same path as typed input.
			toolBar.addContactsFromInput(number);
		}
		toolBar.setPhoneOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pick = new Intent(SMSWriteActivity2.this, SMSContactsAddActivity.class);
				// The current recipients go to the picker, so it can start with them already
				// picked.
				pick.putExtra("phone", toolBar.getContacts());
				startActivityForResult(pick, RESULT_CONTACTS);
			}
		});
		toolBar.setContactsListOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete screen reports its edited list through the callback, which replaces
				// the toolbar's recipients.
				SMSContactsDelActivity.start(SMSWriteActivity2.this, toolBar.getContacts(), new CallbackRunable() {
					@Override
					public void onResult(Object result) {
						toolBar.setContacts((List<ContactEntry>) result);
					}
				});
			}
		});
		findViewById(R.id.sms_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		// This is registered after the views are set up; the removal in onDestroy pairs with it.
		SMSManager.getInstance(this).addObserver(sendListener);
	}

	private void send() {
		// getAllContacts is used here for sending, while the picker and delete screens are given
		// getContacts.
		ArrayList<ContactEntry> contacts = toolBar.getAllContacts();
		String content = messageEdit.getText().toString();
		// Recipients are checked before the text, so with both missing only the add-number message
		// shows.
		if (contacts.size() == 0) {
			ToastHelper.makeToast(this, R.string.sms_add_number, Toast.LENGTH_SHORT).show();
			return;
		}
		// Text made only of spaces is rejected, but accepted text is sent as typed, untrimmed.
		if (content.trim().length() == 0) {
			ToastHelper.makeToast(this, R.string.sms_input_message, Toast.LENGTH_SHORT).show();
			return;
		}
		List<String> phones = new ArrayList<String>();
		for (ContactEntry contact : contacts) {
			phones.add(contact.getNumber());
		}
		// Invalid numbers are left out; when none is left, or the SIM is not ready, onSendFailed
		// tells it.
		if (SMSManager.getInstance(this).sendSmsToMany(this, phones, content, false)) {
			// The sending toast appears only when sendSmsToMany accepts the job; the final outcome
			// comes later through sendListener.
			ToastHelper.makeToast(this, R.string.sms_sending, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any returned screen answering 1100 with data
		// replaces the recipient list.
		if (resultCode == RESULT_CONTACTS && data != null) {
			toolBar.setContacts((ArrayList<ContactEntry>) data.getSerializableExtra("phone"));
		}
	}

	@Override
	protected void onDestroy() {
		// The observer is removed before super.onDestroy(), so no send result reaches this screen
		// once it is being torn down.
		SMSManager.getInstance(this).removeObserver(sendListener);
		super.onDestroy();
	}
}
