/*
 * Lists the contacts that LetterFilterAdapter picks for the letter in "filter_key" and uses that
 * letter as the title. A tap opens the contact's action screen and speaks the contact's name.
 */
package com.evvivex.elnevex.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.speech.SpeechManager;
import com.evvivex.elnevex.sms.BaseActivity;

/**
 * The contacts under one index letter ("filter_key"), chosen on ContactsSearchActivity. A tap
 * opens ContactsActionActivity for the contact.
 */
public class ContactsFilterListActivity extends BaseActivity {
    private LetterFilterAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_filter_list);
		String filterKey = getIntent().getStringExtra("filter_key");
		setTitle(filterKey);
		// The adapter does the filtering itself from the key; a null key is passed on unchanged.
		adapter = new LetterFilterAdapter(this, filterKey);
		ListView listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The field initializer runs before onCreate, but the listener reads adapter only when an item
	 * is clicked, by which time onCreate has set it.
	 */
	private AdapterView.OnItemClickListener itemClickListener =
		new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ContactsItem item = (ContactsItem) adapter.getItem(position);
				Intent intent = new Intent(ContactsFilterListActivity.this, ContactsActionActivity.class);
				// The id passed on is getContactId(), under the same "contacts_id" key the other
				// contact screens read.
				intent.putExtra("contacts_id", item.getContactId());
				startActivity(intent);
				// Speaking starts just after the new screen is requested, so the name is heard
				// while that screen opens.
				SpeechManager.getInstance(getBaseContext()).speak(item.getName());
			}
	};
}
