/*
 * Adds a contact, or edits the one whose raw id arrives in the "contacts_id" extra. The contact is
 * loaded once in onCreate and kept in a field. That field decides the title, whether the fields
 * start filled, and whether saving updates or inserts. Saving checks the trimmed name and then the
 * number. It writes through ContactsManager and closes the screen only when the write reports
 * success.
 */
package com.evvivex.elnevex.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.speech.SpeechManager;
import com.evvivex.elnevex.sms.BaseActivity;
import com.evvivex.elnevex.util.ToastHelper;

/**
 * Adds a contact, or edits the name and number of the one given by "contacts_id" (a raw contact
 * id). Started with "sos" = 2 it hands the saved name and number back to the caller.
 */
public class ContactsEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText nameEdit;
    private EditText numberEdit;
    private ContactsItem contact;
    private int sosMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_edit);
		Intent intent = getIntent();
		// Any value other than 2, including the default 0, saves without handing a result back.
		sosMode = intent.getIntExtra("sos", 0);
		String contactId = intent.getStringExtra("contacts_id");
		nameEdit = (EditText) findViewById(R.id.name_textview);
		numberEdit = (EditText) findViewById(R.id.number_textview);
		// With no id, or a lookup that returns null, contact stays null and the screen works in
		// add mode.
		if (contactId != null) {
			contact = ContactsManager.getInstance(this).getContactByRawId(contactId);
		}
		if (contact != null) {
			setTitle(R.string.contact_edit);
			nameEdit.setText(contact.getName());
			numberEdit.setText(contact.getPhone());
		} else {
			setTitle(R.string.contact_add_title);
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			save();
			break;
		case R.id.iv_back:
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private void save() {
		// Trimming makes whitespace-only input count as empty, so "  " is rejected like "".
		String name = nameEdit.getText().toString().trim();
		String number = numberEdit.getText().toString().trim();
		// The name is checked before the number, so with both empty only the missing-name message
		// is shown and spoken.
		if (TextUtils.isEmpty(name)) {
			ToastHelper.makeToast(this, R.string.contact_no_name, Toast.LENGTH_SHORT).show();
			SpeechManager.getInstance(getBaseContext()).speak(getString(R.string.contact_no_name));
			return;
		}
		if (TextUtils.isEmpty(number)) {
			ToastHelper.makeToast(this, R.string.contact_no_number, Toast.LENGTH_SHORT).show();
			SpeechManager.getInstance(getBaseContext()).speak(getString(R.string.contact_no_number));
			return;
		}
		ContactsManager manager = ContactsManager.getInstance(this);
		boolean success;
		// The loaded item is changed in place before the update, so after a failed save it already
		// holds the new name and number.
		if (contact != null) {
			contact.setName(name);
			contact.setPhone(number);
			success = manager.updateContact(contact, false);
		} else {
			ContactsItem item = new ContactsItem();
			item.setName(name);
			item.setPhone(number);
			success = manager.insertContactBatch(item);
		}
		// On failure the screen stays open with the typed text kept, so the user can try again.
		if (!success) {
			ToastHelper.makeToast(this, "保存失败，请检查相关权限！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (sosMode == 2) {
			Intent result = new Intent();
			result.putExtra("name", name);
			result.putExtra("number", number);
			// The caller receives result code 1 with the trimmed name and number under "name" and
			// "number", and finish() follows right after.
			setResult(1, result);
		}
		finish();
	}
}
