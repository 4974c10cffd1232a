/*
 * Shows one contact and acts on it. onCreate takes the raw contact id or the number from the
 * intent and wires the buttons. onResume reloads the contact each time the screen shows, and
 * onClick dials, opens the text writer or the editor with what was loaded, or asks before
 * deleting. A number with no matching contact becomes a bare item, and edit and delete are hidden
 * whenever the loaded item has no contact id.
 */
package com.evvivex.elnevex.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.elnevex.phone.CallSmsDispatcher;
import com.evvivex.elnevex.LauncherApplication;
import com.evvivex.elnevex.speech.SpeechManager;
import com.evvivex.elnevex.sms.BaseActivity;
import com.evvivex.elnevex.sms.DialogCustom;
import com.evvivex.elnevex.sms.SMSWriteActivity2;

/**
 * One contact and what can be done with it: call, write a text, edit, delete. Started with
 * "contacts_id" (a raw contact id) from the contact lists, or with "number" from the call log,
 * where a number that belongs to no contact is shown bare and can only be called or texted.
 */
public class ContactsActionActivity extends BaseActivity implements View.OnClickListener {
    private ContactsItem contact;
    private String contactId;
    private String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_action);
		setTitle(R.string.title_activity_contacts_action);
		contactId = getIntent().getStringExtra("contacts_id");
		number = getIntent().getStringExtra("number");
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.action_call).setOnClickListener(this);
		findViewById(R.id.write_sms).setOnClickListener(this);
		findViewById(R.id.contacts_edit).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so an edit made on ContactsEditActivity shows.
		loadContact();
	}

	private void loadContact() {
		ContactsManager manager = ContactsManager.getInstance(this);
		contact = null;
		// The raw id is tried first; the number is looked up only when no id was passed.
		if (contactId != null) {
			contact = manager.getContactByRawId(contactId);
		} else if (number != null) {
			contact = manager.findContactByPhone(number);
		}
		// A failed lookup still leaves an item to show: it carries just the number, which is null
		// when neither extra was passed.
		if (contact == null) {
			contact = new ContactsItem();
			contact.setPhone(number);
		}
		// Edit and delete need a real contact, so they show only when the loaded item has a
		// contact id.
		boolean known = contact.getContactId() != null;
		((TextView) findViewById(R.id.name_textview)).setText(contact.getDisplayName());
		((TextView) findViewById(R.id.number_textview)).setText(contact.getPhone());
		ImageView photo = (ImageView) findViewById(R.id.imageview);
		if (contact.getAvatar() != null) {
			photo.setImageBitmap(contact.getAvatar());
		} else {
			photo.setImageResource(R.drawable.old_ico_def_face);
		}
		findViewById(R.id.contacts_edit).setVisibility(known ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_delete).setVisibility(known ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.action_call:
			CallSmsDispatcher.dialWithSimChoice(this, contact.getPhone(), false);
			break;
		case R.id.write_sms: {
			SpeechManager.getInstance(getBaseContext()).speak(getString(R.string.contact_send_sms));
			Intent intent = new Intent(this, SMSWriteActivity2.class);
			intent.putExtra("number", contact.getPhone());
			startActivity(intent);
			break;
		}
		case R.id.contacts_edit: {
			SpeechManager.getInstance(getBaseContext()).speak(getString(R.string.contact_edit));
			Intent intent = new Intent(this, ContactsEditActivity.class);
			// The editor gets the loaded item's contact id; this button is visible only when that
			// id is set.
			intent.putExtra("contacts_id", contact.getContactId());
			startActivity(intent);
			break;
		}
		case R.id.btn_delete:
			SpeechManager.getInstance(getBaseContext()).speak(getString(R.string.contact_deleter));
			confirmDelete();
			break;
		}
	}

	private void confirmDelete() {
		DialogCustom dialog = new DialogCustom(this);
		dialog.showTitle(getString(R.string.contact_deleter));
		dialog.showContent(getString(R.string.contact_deleter_sure));
		dialog.setConfirmListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Only the positive button deletes; any other choice leaves the contact in place.
				if (whichButton == DialogInterface.BUTTON_POSITIVE) {
					ContactsManager.getInstance(ContactsActionActivity.this).deleteContact(contact);
					LauncherApplication application = (LauncherApplication) getApplicationContext();
					// The home's contact cells showing this contact are emptied too, and then the
					// screen closes because its contact is gone.
					application.getModel().removeContact(contact.getContactId());
					finish();
				}
			}
		});
		dialog.show();
	}
}
