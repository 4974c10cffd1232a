/*
 * Shows one message thread, given either as a thread id or as a phone number. The messages come
 * from MMSService over a bound AIDL interface. The activity binds in onCreate and, once connected,
 * registers a conversation listener before asking for the messages. The service answers through
 * that listener on a binder thread. The answer is posted to the main thread, where it fills the
 * adapter, scrolls to the newest message and marks the conversation read. onResume asks again, so
 * returning to this screen reloads the list.
 */
package com.evvivex.elnevex.sms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.launcher5.elnevex.R;

import java.util.List;

/**
 * One conversation: the messages of the thread "threadid" with "number", titled "title". The
 * messages come from the bound MMSService; a tap shows one message, reply writes to the number.
 */
public class SMSPersonActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private ConversationAdapter adapter;
	private IMMSService messageService;
	private long threadId;
	private String title;
	private String number;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smsperson);
		Intent intent = getIntent();
		// Without the extra, threadId is 0, and loadMessages then loads by the number instead.
		threadId = intent.getLongExtra("threadid", 0L);
		title = intent.getStringExtra("title");
		number = intent.getStringExtra("number");
		setTitle(title);
		// The adapter starts with no messages; the listener fills it once the service answers.
		adapter = new ConversationAdapter(this, threadId, number, null);
		listView = (ListView) findViewById(R.id.lv_person);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.btn_new_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent reply = new Intent(SMSPersonActivity.this, SMSWriteActivity2.class);
				reply.putExtra("number", number);
				startActivity(reply);
			}
		});
		// Binding is asynchronous; nothing is loaded until onServiceConnected runs.
		bindService(new Intent(this, MMSService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Asks the service for the thread's messages, or the number's when no thread is given.
	 */
	private void loadMessages() {
		// onResume runs before the connection is made, so the first load comes from
		// onServiceConnected and this early call does nothing.
		if (messageService == null) {
			return;
		}
		try {
			if (threadId > 0) {
				messageService.loadThreadMessages(threadId);
			} else {
				messageService.loadAddressMessages(number);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			messageService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface wraps the binder for calls to the service.
			messageService = IMMSService.ServiceStub.asInterface(service);
			try {
				// The listener is registered before the load request, so the answer to that
				// request has somewhere to go.
				messageService.addConversationListener(listener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			loadMessages();
		}
	};

	private IMMSConversationListener.ConversationListenerStub listener = new IMMSConversationListener.ConversationListenerStub() {

		@Override
		public void onConversationsChanged(boolean changed, final List<MessageItem> messages)
				throws RemoteException {
			// The callback comes on a binder thread; the handler was created with the activity on
			// the main thread, so the views are touched only there.
			handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.setMessages(messages);
					// Jumps to the last, newest row; for an empty list this becomes
					// setSelection(-1).
					listView.setSelection(adapter.getCount() - 1);
					// Marks the thread and the number read.
					adapter.markConversationRead();
				}
			});
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// A message deleted on the message screen leaves the list when coming back.
		loadMessages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding comes after super.onDestroy(), while the connection object is still held in
		// the field.
		unbindService(serviceConnection);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's message item gives the date, text and id that the message screen shows.
		MessageItem item = (MessageItem) adapter.getItem(position);
		Intent intent = new Intent(this, SMSContentActivity.class);
		intent.putExtra("name", title);
		intent.putExtra("date", item.formatDateTime(this));
		intent.putExtra("content", item.content);
		intent.putExtra("id", item.messageId);
		startActivity(intent);
	}
}
