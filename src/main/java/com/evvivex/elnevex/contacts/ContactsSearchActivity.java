/*
 * Lists search keys from SectionedAdapter; tapping one opens ContactsFilterListActivity with that
 * key as the filter_key extra and speaks the key aloud. Each adapter item is cast to String, so
 * the adapter must return strings for every row.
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

public class ContactsSearchActivity extends BaseActivity {
    private SectionedAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_search);
        setTitle(R.string.contact_serach);
        adapter=new SectionedAdapter(this);
        ListView listView=(ListView)findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
	}
	
    private AdapterView.OnItemClickListener itemClickListener =
        new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row's item is the key itself, passed unchanged to the filter screen and to
                // speech.
                String filterKey =(String) adapter.getItem(position);
                Intent intent = new Intent(ContactsSearchActivity.this,ContactsFilterListActivity.class);
                intent.putExtra("filter_key",filterKey);
                startActivity(intent);
                SpeechManager.getInstance(getBaseContext()).speak(filterKey);
            }
            
    };	
}
