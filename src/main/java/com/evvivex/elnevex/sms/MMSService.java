/*
 * Keeps a cached list of SMS conversations and hands it, and per-thread or per-address message
 * lists, to remote listeners over a binder. Loads run on two static handler threads, so
 * conversation reloads and message queries queue separately, and results come back through the
 * SMSManager listener callbacks. A content observer on the SMS URI forces a reload on every
 * change. The cached list is guarded by listLock, the conversation listener by conversationLock.
 * Clients must register a listener before asking for data, or results are dropped.
 */
package com.evvivex.elnevex.sms;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;

import com.evvivex.elnevex.unread.provider.SmsUris;

import java.util.ArrayList;
import java.util.List;

public class MMSService extends Service implements SMSManager.MMSConversationListener, SMSManager.MMSListListener {
    /**
     * Static, so every service instance shares one worker thread; it is started in the static
     * block before its looper is read.
     */
    private static final HandlerThread workerThread = new HandlerThread("MMSService");
    private static final Handler workerHandler;
    private static final HandlerThread queryThread;
    private static final Handler queryHandler;

    static {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // A second thread for message queries, so a long conversation reload does not delay a
        // per-thread or per-address query.
        queryThread = new HandlerThread("QUERY");
        queryThread.start();
        queryHandler = new Handler(queryThread.getLooper());
    }

    private IMMSListener listener;

    /**
     * Set at the end of onCreate; the binder methods call through it, which works because onBind
     * runs only after onCreate.
     */
    private MMSService service;

    private SMSManager mmsManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The observer's handler was created while this service was being built, so onChange runs
        // on that thread and only posts the reload.
        getContentResolver().registerContentObserver(SmsUris.CONTENT_URI, true, observer);
        mmsManager = SMSManager.getInstance(this);
        mmsManager.setMMSListListener(this);
        mmsManager.setMMSConversationListener(this);
        // Send and delivery broadcasts go to SMSManager's receivers; each registered here must be
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("smsmanager_send_action");
        registerReceiver(mmsManager.getEmptyReceiver(), filter);
        IntentFilter filter2 = new IntentFilter("smsmanager_delivered_action");
        registerReceiver(mmsManager.getDeliveredReceiver(), filter2);
        service = this;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        // The receivers are unregistered only when the manager was obtained, which onCreate does
        // before registering them.
        if (mmsManager != null) {
            unregisterReceiver(mmsManager.getEmptyReceiver());
            unregisterReceiver(mmsManager.getDeliveredReceiver());
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final IMMSService.ServiceStub binder = new IMMSService.ServiceStub() {

        @Override
        public void addListener(IMMSListener listener) throws RemoteException {
            service.setListener(listener);
        }

        @Override
        public boolean isReady() throws RemoteException {
            // Passing false only starts a load when nothing is cached yet, and otherwise hands the
            // cached list to the listener; the reply is true either way.
            return service.requestRefresh(false);
        }

        @Override
        public void addConversationListener(IMMSConversationListener conversationListener) throws RemoteException {
            service.setConversationListener(conversationListener);
        }

        @Override
        public boolean loadThreadMessages(long id) throws RemoteException {
            return service.requestThreadMessages(id);
        }

        @Override
        public boolean loadAddressMessages(String phone) throws RemoteException {
            return service.requestAddressMessages(phone);
        }
    };

    /**
     * Cache of the last conversation list; the callbacks rewrite it under listLock, while
     * requestRefresh reads its size without the lock.
     */
    private List<MessageItem> messages = new ArrayList<MessageItem>();
    private Object listLock = new Object();

    @Override
    public void onConversationsLoaded(ArrayList<MessageItem> data) {
        synchronized (listLock) {
            // The cache's contents are replaced rather than the list swapped, and the cache itself
            // is passed to the listener with true for a final result.
            messages.clear();
            messages.addAll(data);
            if (listener != null) {
                try {
                    listener.onMessagesChanged(true, messages);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A page holds the conversations read so far, so the listener is told more are to come.
     */
    @Override
    public void onConversationsPage(ArrayList<MessageItem> data) {
        synchronized (listLock) {
            messages.clear();
            messages.addAll(data);
            if (listener != null) {
                try {
                    listener.onMessagesChanged(false, messages);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setListener(IMMSListener listener) {
        this.listener = listener;
    }

    public boolean requestRefresh(boolean needRefresh) {
        // Reduces to needRefresh or an empty cache. The load runs on the worker handler's thread,
        // and its results come back through onConversationsLoaded, as the cached list does at once
        // when no load is needed.
        if (needRefresh || (messages.size() == 0 && !needRefresh)) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    mmsManager.loadConversations();
                }
            });
        } else {
            synchronized (listLock) {
                // A copy is passed because onConversationsLoaded clears the cache before adding;
                // handing it the cache itself would empty the data. The nested synchronized is
                // allowed because Java monitors are reentrant.
                onConversationsLoaded(new ArrayList<MessageItem>(messages));
            }
        }
        return true;
    }

    @Override
    public void onMessagesLoaded(ArrayList<MessageItem> items) {
        // Message lists are forwarded as they come, with nothing cached, so a call with no
        // conversation listener set loses them.
        synchronized (conversationLock) {
            if (conversationListener != null) {
                try {
                    conversationListener.onConversationsChanged(true, items);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onMessagesPage(ArrayList<MessageItem> items) {
        synchronized (conversationLock) {
            if (conversationListener != null) {
                try {
                    conversationListener.onConversationsChanged(false, items);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private IMMSConversationListener conversationListener;
    private Object conversationLock = new Object();

    public void setConversationListener(IMMSConversationListener conversationListener) {
        this.conversationListener = conversationListener;
    }

    public boolean requestThreadMessages(final long id) {
        // Returns true once the load is queued on the query thread, not when it finishes.
        queryHandler.post(new Runnable() {
            @Override
            public void run() {
                mmsManager.loadThreadMessages(id);
            }
        });
        return true;
    }

    public boolean requestAddressMessages(final String phone) {
        queryHandler.post(new Runnable() {
            @Override
            public void run() {
                mmsManager.loadAddressMessages(phone);
            }
        });
        return true;
    }

    private MessageObserver observer = new MessageObserver();

    /**
     * Every change under the SMS URI, whether or not it was self-caused, reloads the conversations
     * in full.
     */
    class MessageObserver extends ContentObserver {
        public MessageObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            requestRefresh(true);
        }
    }
}
