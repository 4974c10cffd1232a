/*
 * Sends SMS, writes and deletes messages in the system SMS provider, and reads conversations and
 * messages back as MessageItem lists. Send and delete outcomes go out to registered
 * MessageListener observers. Send results arrive as broadcasts, so the single shared instance
 * registers a receiver for them once, on the application context. Loading runs through short-lived
 * loader objects on the calling thread; each load cancels the previous loader of its kind before
 * starting a new one. Loaded items go to the one MMSListListener or MMSConversationListener set at
 * that time, first as partial pages and then as a final complete list.
 */
package com.evvivex.elnevex.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.contacts.ContactsManager;
import com.elnevex.phone.CallSmsDispatcher;
import com.evvivex.elnevex.sms.widget.MessageListener;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.ToastHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSManager {

    /**
     * Action of the send-result broadcasts; the constructor registers sendReceiver for it, so a
     * sender must use this action for its results to reach the observers.
     */
    public static final String SEND_ACTION = "smsmanager_send_action";
    public static final String DELIVERED_ACTION = "smsmanager_delivered_action";
    private Context context;
    private MessageLoader threadLoader;
    private ConversationLoader conversationLoader;
    /**
     * Number of conversations that triggers each partial-page callback; message loading uses it
     * only as a multiple test once all rows are read.
     */
    private static final int PAGE_SIZE = 20;
    private MMSConversationListener mmsConversationListener;
    private MMSListListener mmsListListener;

    /**
     * Both callbacks get the same growing list instance from ConversationLoader: pages while it
     * fills, then the full list once loading finishes.
     */
    public interface MMSListListener {
        void onConversationsPage(ArrayList<MessageItem> page);
        void onConversationsLoaded(ArrayList<MessageItem> items);
    }

    /**
     * Fed by MessageLoader; a page may arrive before the loaded callback, and both can carry the
     * same list instance.
     */
    public interface MMSConversationListener {
        void onMessagesPage(ArrayList<MessageItem> page);
        void onMessagesLoaded(ArrayList<MessageItem> items);
    }

    public void setMMSListListener(MMSListListener listener) {
        this.mmsListListener = listener;
    }

    public void setMMSConversationListener(MMSConversationListener listener) {
        this.mmsConversationListener = listener;
    }

    /**
     * Matches runs of whitespace, so replaceAll("") strips all spaces, tabs and line breaks, e.g.
     * " +1 555 0100\n" becomes "+15550100".
     */
    private  Pattern phoneNumberPattern = Pattern.compile("\\s*"
            + "|\t|\r|\n");

    /**
     * Plain list, so adding the same observer twice notifies it twice. Observers must not add or
     * remove themselves during a callback, because the for-each loops would throw
     * ConcurrentModificationException.
     */
    private ArrayList<MessageListener> observers;
    private static SMSManager instance;

    /**
     * The first caller's context is kept for the life of the instance; contexts passed on later
     * calls are ignored.
     */
    public static SMSManager getInstance(Context context) {
        if (instance == null) {
            instance = new SMSManager(context);
        }
        return instance;
    }

    private SMSManager(Context context) {
        this.context = context;
        observers = new ArrayList<MessageListener>();
        // Registered once for the app, so the send results reach the observers whichever screen sent.
        context.getApplicationContext().registerReceiver(sendReceiver, new IntentFilter(SEND_ACTION));
    }

    /**
     * Returns true once the cleaned list has been handed to CallSmsDispatcher; that value does not
     * report whether any message actually went out.
     */
    public boolean sendSmsToMany(android.app.Activity activity, List<String> phones, final String content,
                                 boolean async) {
        boolean sendSuccess = false;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // A SIM that is not ready fails the whole batch before any number is checked, and
        // observers get onSendFailed with a null item.
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            notifySendFailed(null);
            return false;
        }
        // Null and empty entries are skipped, the rest are stripped of whitespace and kept only if
        // PhoneNumberUtils accepts them as global numbers, e.g. [" +1 555 0100", "", "abc"] leaves
        // ["+15550100"].
        java.util.List<String> validPhones = new java.util.ArrayList<String>();
        for (String phone : phones) {
            if (phone != null && phone.length() != 0) {
                if (phone != null) {
                    Matcher m = phoneNumberPattern.matcher(phone);
                    phone = m.replaceAll("");
                }
                if (PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
                    validPhones.add(phone);
                }
            }
        }
        // Nothing passed the filter, so this is reported as a single failure.
        if (validPhones.size() == 0) {
            notifySendFailed(null);
            return false;
        }
        CallSmsDispatcher.sendBulkSmsWithSimChoice(activity, validPhones, content, async);
        sendSuccess = true;
        return sendSuccess;
    }

    /**
     * Writes a row into the sent box marked read and of sent type, so the message shows in
     * provider queries as already seen.
     */
    public void saveSentMessage(String phone, String content) {
        ContentValues value = new ContentValues();
        value.put("read", 1);
        value.put("type", Sms.MESSAGE_TYPE_SENT);
        value.put("address", phone);
        value.put("body", content);
        context.getContentResolver().insert(Uri.parse("content://sms/sent"), value);
    }

    public void addObserver(MessageListener observer) {
        observers.add(observer);
    }

    public void removeObserver(MessageListener observer) {
        observers.remove(observer);
    }

    /**
     * Removes the single row addressed by messageId, then reports it to observers as a one-element
     * list.
     */
    public void deleteMessage(MessageItem item) {
        AppLogger.debug("sms", "delete message by id  :" + item.messageId);
        Uri deleteUri = Uri.parse("content://sms/" + item.messageId);
        context.getContentResolver().delete(deleteUri, null,
                null);
        ArrayList<MessageItem> itemsList = new ArrayList<MessageItem>();
        itemsList.add(item);
        notifyMessagesDeleted(itemsList);
    }

    /**
     * Deletes whole conversations through the conversations URI, one per item with a positive
     * threadId.
     */
    public void deleteThreads(java.util.List<MessageItem> messageItems) {
        for (MessageItem item : messageItems) {
            // Thread ids of zero or less are only logged.
            if (item.threadId > 0) {
                AppLogger.debug("sms", "delete message by threadid :" + item.threadId);
                Uri deleteUri = Uri.parse("content://sms/conversations/" + item.threadId);
                context.getContentResolver().delete(deleteUri, null,
                        null);
            } else {
                AppLogger.debug("sms", "thread id :" + item.threadId);
            }
        }
        // Observers receive the full input list, including items whose thread was skipped.
        notifyMessagesDeleted(messageItems);
    }

    private void notifyMessagesDeleted(List<MessageItem> items) {
        for (MessageListener observer : observers) {
            observer.onMessagesDeleted(this, items);
        }
    }

    /**
     * Public so other code can push an item change out to every observer.
     */
    public void notifyMessageChanged(MessageItem item) {
        for (MessageListener observer : observers) {
            observer.onMessageChanged(this, item);
        }
    }

    /**
     * With no observers, success is shown to the user as a short toast instead of being dropped.
     */
    private void notifySendResult(MessageItem item) {
        if (observers.size() == 0)    {
            ToastHelper.makeToast(context,
                    R.string.sms_send_sucess, Toast.LENGTH_SHORT).show();
            return;
        }
        for (MessageListener observer : observers) {
            observer.onSendSuccess(this, item);
        }
    }

    private void notifySendFailed(MessageItem item) {
        for (MessageListener observer : observers) {
            observer.onSendFailed(this, item);
        }
    }

    /**
     * Unlike sendSmsToMany, an empty or null number returns false without notifying anyone, and
     * the number is validated before the SIM state is checked.
     */
    public boolean sendSms(Activity activity, String phone, String content, boolean async) {
        boolean sendSuccess = false;

        if (phone == null || phone.length() == 0) {
            return false;
        }

        if (phone != null) {
            Matcher matcher = phoneNumberPattern.matcher(phone);
            phone = matcher.replaceAll("");
        }

        // Whitespace is already gone here, so only the number's characters decide, e.g. "555-0100"
        // passes while "call me" fails.
        if (!PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
            notifySendFailed(null);
            return false;
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            notifySendFailed(null);
            return false;
        }

        // True only means the request was handed on; the real outcome comes back through
        // sendReceiver.
        CallSmsDispatcher.sendSmsWithSimChoice(activity, phone, content, async);
        sendSuccess = true;
        return sendSuccess;
    }

    /**
     * Returns an item even when nothing matches; its fields then stay at the values a fresh
     * MessageItem starts with.
     */
    public MessageItem getMessageById(long id) {
        MessageItem item = new MessageItem();

        Uri SMS_INBOX = Uri.parse("content://sms");
        String[] projection = new String[] { "address", "person", "date", "body", "type" };
        try {
            Cursor cur = context.getContentResolver().query(SMS_INBOX,
                    new String[] { "_id", "thread_id", "address", "person", "date", "body", "type" }, "_id=" + id , null, "date"
            );
            // Rows are walked in date order and each overwrites the item, so with several rows the
            // last one wins.
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String number = cur.getString(cur.getColumnIndex(projection[0]));
                    String name = cur.getString(cur.getColumnIndex(projection[1]));

                    String date = cur.getString(cur.getColumnIndex(projection[2]));
                    String content = cur.getString(cur.getColumnIndex(projection[3]));
                    // The provider's type column is read into subject, and the same mapping is
                    // used by every loader below.
                    String subject = cur.getString(cur.getColumnIndex(projection[4]));

                    long threadId = cur.getLong(cur.getColumnIndex("thread_id"));

                    // The date column holds epoch milliseconds, so parsing it as a long gives the
                    // Date directly.
                    item.date = new java.util.Date(Long.parseLong(date));
                    item.content = content;
                    item.phone = number;
                    item.name = name;
                    item.subject = subject;
                    item.threadId = threadId;
                    // count is the number of rows matched, 1 for a single hit.
                    item.count = cur.getCount();
                    item.messageId = cur.getLong(0);

                    AppLogger.debug("sms", "queryRecentList number :" + number + " ," + name
                            + " ," + date + " , " + "," + content + " , " + subject);
                }
            } else {
                AppLogger.debug("sms", "queryRecentListNumber  error ");
            }
            if (cur != null) {
                cur.close();
            }
        } catch (SQLiteException ex) {
            // a failed query leaves the item empty
        }
        // Only SQLiteException is caught; any other exception from the query reaches the caller.
        return item;
    }

    /**
     * Sets read to 1 on every still-unread row of the thread; any failure is printed and
     * swallowed.
     */
    public void markThreadRead(long threadId) {
        try {
            ContentValues values = new ContentValues();
            values.put("read", "1");
            Uri inboxUri = Uri.parse("content://sms");
            ContentResolver cr = context.getContentResolver();
            cr.update(inboxUri, values, "thread_id=" + threadId +
                    " and read = 0", null);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The address is stripped the same way as when sending, then passed as a bound argument, so it
     * must equal the stored address exactly.
     */
    public void markAddressRead(String phone) {
        if (phone != null) {
            Matcher matcher = phoneNumberPattern.matcher(phone);
            phone = matcher.replaceAll("");
        }
        try {
            ContentValues values = new ContentValues();
            values.put("read", "1");
            Uri inboxUri = Uri.parse("content://sms");
            ContentResolver cr = context.getContentResolver();
            cr.update(inboxUri, values, "address=?" +
                    " and read = 0", new String[] { phone });
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in the constructor; getResultCode is the code the broadcast's sender set for this
     * send.
     */
    private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.debug("sms", "sendAction");
            // Only RESULT_OK counts as success; any other code becomes onSendFailed with a null
            // item.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    notifySendResult(null);
                    AppLogger.debug("sms", "sendAction");
                    break;
                default:
                    notifySendFailed(null);
                    break;
            }
        }
    };

    /**
     * Not registered here: callers get it through getDeliveredReceiver and register it, and any
     * broadcast it gets is reported as a success.
     */
    private BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifySendResult(null);
        }
    };

    public BroadcastReceiver getDeliveredReceiver() {
        return deliveredReceiver;
    }

    /**
     * Receives broadcasts and does nothing with them, for callers that need a receiver object but
     * no reaction.
     */
    private BroadcastReceiver emptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public BroadcastReceiver getEmptyReceiver() {
        return emptyReceiver;
    }

    /**
     * Builds one summary item per conversation. The running flag lets a newer loadConversations
     * call stop this loader between threads.
     */
    private class ConversationLoader {

        private boolean running = true;

        public void cancel() {
            running = false;
        }

        public void queryConversations() {
            ArrayList<MessageItem> retItems = new ArrayList<MessageItem>();
            int pageCount = 0;
            Uri conversationUri = Uri.parse("content://sms/conversations");
            Uri SMS_INBOX = Uri.parse("content://sms");
            // One row per thread, newest conversation first; each thread id then drives its own
            // queries.
            Cursor c = context.getContentResolver().query(conversationUri, new String[]{"thread_id"}, null, null, "date desc");
            if (c != null) {
                while (c.moveToNext()) {
                    // Once cancelled, the loader stops and closes c without calling
                    // onConversationsLoaded.
                    if (!running) break;
                    long id = c.getLong(0);
                    Cursor cur = null;
                    Cursor unreadCursor = null;
                    try {
                        // No sort order is given, so the summary uses whichever row the provider
                        // returns first for the thread.
                        cur = context.getContentResolver().query(SMS_INBOX,
                                new String[] { "_id","address", "person", "date", "body", "type" }, "thread_id=" + id, null, null
                        );
                        // A thread with no rows adds nothing and does not advance pageCount.
                        if (cur.getCount() > 0) {
                            cur.moveToFirst();
                            String number = cur.getString(1);
                            String name = cur.getString(2);
                            String date = cur.getLong(3) + "";
                            String content = cur.getString(4);
                            String subject = cur.getString(5);

                            MessageItem item = new MessageItem();
                            item.date = new java.util.Date(Long.parseLong(date));
                            item.content = content;
                            item.phone = number;
                            item.name = name;
                            item.threadId = id;
                            item.count = cur.getCount();
                            item.subject = subject;
                            item.messageId = cur.getLong(0);

                            // Unread messages are counted by a separate query on the same thread,
                            // filtered on read = 0.
                            unreadCursor = context.getContentResolver()
                                    .query(SMS_INBOX, new String[]{"_id"}, "thread_id=" + id
                                            + " and read = 0", null, null);
                            item.unreadCount = unreadCursor.getCount();

                            // A matching contact's name replaces the provider's person value;
                            // without a match the provider value stays.
                            ContactsItem contactsItem = ContactsManager.getInstance(context)
                                    .findContactByPhoneWithPhoto(number, false);
                            if (contactsItem != null) {
                                item.name = contactsItem.getName();
                            } else {
                                AppLogger.debug("sms", "select name = null");
                            }

                            retItems.add(item);
                            pageCount++;

                            if (!running) break;

                            // Fire page callback every PAGE_SIZE conversations
                            if (pageCount % PAGE_SIZE == 0 && mmsListListener != null) {
                                // With 45 conversations, pages fire at 20 and 40 items, then
                                // onConversationsLoaded gets all 45 in the same list.
                                mmsListListener.onConversationsPage(retItems);
                            }
                        }
                    } catch (Exception ex) {
                        // A failure in one thread is printed and skipped, so the remaining
                        // conversations still load.
                        ex.printStackTrace();
                    } finally {
                        if (unreadCursor != null) unreadCursor.close();
                        if (cur != null) cur.close();
                    }
                }
                c.close();
            }
            if (running && mmsListListener != null) {
                mmsListListener.onConversationsLoaded(retItems);
            }
        }
    }

    /**
     * Loads the messages of one conversation, either by thread id or by address. A newer load call
     * cancels it through the shared threadLoader field.
     */
    private class MessageLoader {

        private boolean running = true;

        public void cancel() {
            running = false;
        }

        /**
         * Rows are read in date order and each name is replaced by a matching contact's name when
         * one is found.
         */
        public void queryThreadMessages(long id) {
            ArrayList<MessageItem> retItems = new ArrayList<MessageItem>();
            int pageCount = 0;
            Uri SMS_INBOX = Uri.parse("content://sms");
            String[] projection = new String[] { "_id","address", "person", "date", "body", "type" };
            Cursor cur = null;
            try {
                cur = context.getContentResolver().query(SMS_INBOX,
                        projection, "thread_id=" + id, null, "date"
                );
                if (cur != null && cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        // Returning inside the try still closes the cursor in finally, but skips
                        // every listener callback.
                        if (!running) return;
                        String number = cur.getString(1);
                        String name = cur.getString(2);
                        String date = cur.getLong(3) + "";
                        String content = cur.getString(4);
                        String subject = cur.getString(5);

                        MessageItem item = new MessageItem();
                        item.date = new Date(Long.parseLong(date));
                        item.content = content;
                        item.phone = number;
                        item.name = name;
                        item.subject = subject;
                        item.threadId = id;
                        item.count = cur.getCount();
                        item.messageId = cur.getLong(0);

                        ContactsItem contactsItem = ContactsManager.getInstance(context)
                                .findContactByPhoneWithPhoto(number, false);;
                        if (contactsItem != null) {
                            item.name = contactsItem.getName();
                        } else {
                            AppLogger.debug("sms", "select name = null");
                        }

                        retItems.add(item);
                        pageCount++;

                        if (!running) return;
                    }

                    // Page callback once all rows are read, if their number is a multiple of PAGE_SIZE
                    if (pageCount % PAGE_SIZE == 0 && mmsConversationListener != null) {
                        // With 40 rows, onMessagesPage and then onMessagesLoaded get the same 40
                        // items; with 41 rows only onMessagesLoaded fires.
                        mmsConversationListener.onMessagesPage(retItems);
                    }
                } else {
                    AppLogger.debug("sms", "queryRecentList error ");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cur != null) cur.close();
            }
            // Reached after errors and empty results too, so the listener may get an empty list.
            if (running && mmsConversationListener != null) {
                mmsConversationListener.onMessagesLoaded(retItems);
            }
        }

        /**
         * Matches on the whitespace-stripped address across all threads, and unlike
         * queryThreadMessages keeps the provider's person value with no contact lookup.
         */
        public void queryAddressMessages(String phone) {
            if (phone != null) {
                Matcher matcher = phoneNumberPattern.matcher(phone);
                phone = matcher.replaceAll("");
            }
            ArrayList<MessageItem> retItems = new ArrayList<MessageItem>();
            Uri SMS_INBOX = Uri.parse("content://sms");
            String[] projection = new String[] { "_id","thread_id", "address", "person", "date", "body", "type" };
            Cursor cur = null;
            try {
                cur = context.getContentResolver().query(SMS_INBOX,
                        projection, "address=?", new String[] { phone }, "date"
                );
                if (cur != null && cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        if (!running) return;
                        String number = cur.getString(2);
                        String name = cur.getString(3);
                        // Read as a string and parsed, which expects the date column to hold epoch
                        // milliseconds as text.
                        String date = cur.getString(4);
                        String content = cur.getString(5);
                        String subject = cur.getString(6);
                        long threadId = cur.getLong(1);

                        MessageItem item = new MessageItem();
                        item.date = new java.util.Date(Long.parseLong(date));
                        item.content = content;
                        item.phone = number;
                        item.name = name;
                        item.subject = subject;
                        item.threadId = threadId;
                        item.count = cur.getCount();
                        item.messageId = cur.getLong(0);

                        retItems.add(item);
                    }
                    // When rows exist, a page with every item always precedes the loaded callback,
                    // so the listener gets the same list twice.
                    if (!running) return;
                    if (mmsConversationListener != null) {
                        mmsConversationListener.onMessagesPage(retItems);
                    }
                } else {
                    AppLogger.debug("sms", "queryRecentListNumber  error ");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cur != null) cur.close();
            }
            if (running && mmsConversationListener != null) {
                mmsConversationListener.onMessagesLoaded(retItems);
            }
        }
    }

    /**
     * Cancelling first means that, if the old loader is still looping, it stops without delivering
     * results; the new one then runs on the calling thread.
     */
    public void loadConversations() {
        if (conversationLoader != null) {
            conversationLoader.cancel();
        }
        conversationLoader = new ConversationLoader();
        conversationLoader.queryConversations();
    }

    /**
     * Shares threadLoader with loadAddressMessages, so either kind of message load cancels the
     * other.
     */
    public void loadThreadMessages(long threadId) {
        if (threadLoader != null) {
            threadLoader.cancel();
        }
        threadLoader = new MessageLoader();
        threadLoader.queryThreadMessages(threadId);
    }

    /**
     * Same cancel-then-load order as loadThreadMessages, keyed by phone number instead of thread
     * id.
     */
    public void loadAddressMessages(String phone) {
        if (threadLoader != null) {
            threadLoader.cancel();
        }
        threadLoader = new MessageLoader();
        threadLoader.queryAddressMessages(phone);
    }

}
