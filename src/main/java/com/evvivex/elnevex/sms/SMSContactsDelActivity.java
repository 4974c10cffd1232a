/*
 * Shows a list of contacts in which tapping a row removes it, and on "done" hands the remaining
 * rows to a callback. The list and callback come in through static fields set by start, because
 * the callback cannot travel in an intent. Across a rotation the rows come back from the saved
 * state and the callback from the retained instance.
 */
package com.evvivex.elnevex.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.AppLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SMSContactsDelActivity extends Activity {

	/**
	 * The list and callback go through static fields that onCreate takes and clears. Only the
	 * first onCreate after start sees them, and a second start before then replaces the first
	 * pair; a recreated screen keeps its rows left and, after a rotation, the callback.
	 */
	public static void start(Context context, List<ContactEntry> contacts, CallbackRunable callback) {
		Intent intent = new Intent(context, SMSContactsDelActivity.class);
		pendingContacts = contacts;
		pendingCallback = callback;
		context.startActivity(intent);
	}
	
    private ContactsAdapter adapter;
	
	/**
	 * Hand-off slots shared by every instance, written by start and emptied by the next onCreate.
	 */
	private static List<ContactEntry> pendingContacts = null;
    private static CallbackRunable pendingCallback = null;
    
    private List<ContactEntry> contacts;
    private CallbackRunable callback;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smscontacts_del);
        AppLogger.debug("莫名其妙====");
        contacts = pendingContacts;
        // Clearing the slots keeps them from holding the list and callback after the handoff.
        pendingContacts = null;
        callback = pendingCallback;
        pendingCallback = null;
        // When recreated, rows come from the bundle and the callback from the retained object,
        // which exists only across a configuration change; otherwise it is null.
        if (savedInstanceState != null) {
            contacts = (List<ContactEntry>) savedInstanceState.getSerializable("contacts");
            callback = (CallbackRunable) getLastNonConfigurationInstance();
        }
        adapter = new ContactsAdapter(this, contacts);
        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppLogger.debug("莫名其妙====" + position);
				// The adapter drops the tapped row, and its list is what the done button later
				// hands on.
				adapter.removeItem(position);
			}
		});
        
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback runs in a later message on this thread, after finish() has
				// returned.
				CallbackTask task = new CallbackTask(callback, adapter.getItems());
				Handler handler = new Handler();
				handler.post(task);
				finish();
			}
		});
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast needs the adapter's list to be Serializable, or saving the state fails.
        outState.putSerializable("contacts", (java.io.Serializable) adapter.getItems());
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return callback;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
}
