/*
 * Lists SMS conversations and handles opening, selecting and deleting them. It binds to
 * MMSService, registers a listener, and asks the service whether it is ready. Conversation lists
 * arrive through the listener's onMessagesChanged callback and are posted to the UI thread into
 * the adapter. A long press or the delete-select path turns on edit mode, and updateTopBar
 * switches the top bar between the write button and the delete and select-all controls. Deleting
 * selected conversations goes through SMSManager, and on API 19 and above it only runs when this
 * package is the default SMS app.
 */
package com.evvivex.elnevex.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.phone.widget.MenuPopup;
import com.evvivex.elnevex.speech.SpeechManager;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.ToastHelper;
import com.evvivex.elnevex.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class SMSMainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private MessageBaseAdapter messageAdapter;
    private SendResultReceiver smsReceiver;

    /**
     * Null until onServiceConnected runs and null again after onServiceDisconnected, so every use
     * must check it first.
     */
    private IMMSService messageService;
    private List<MessageItem> messageList;
    private ProgressBar progressBar;
    private ContentResolver cr;
    private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_DELETE = 2;// 删除后刷新
    /**
     * Static, so its value outlives this instance and every instance of the activity shares it;
     * updateTopBar keeps it the inverse of inEditMode.
     */
    public static boolean isNormalMode = true;


    private MenuPopup optionDialog = null;
    private AlertDialog.Builder builder;

    /**
     * When true, row taps toggle selection instead of opening the conversation, and back leaves
     * edit mode instead of closing the screen.
     */
    private boolean inEditMode = false;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread even when the poster runs on a binder thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppOpsHelper is only consulted on API 19 and above, and the op is granted only when it
        // is not already allowed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (!AppOpsHelper.isOpAllowed(getApplicationContext())) {
                AppOpsHelper.setOpAllowed(getApplicationContext(), true);
            }
        }
        initViews();
        cr = this.getContentResolver();
    }

    /**
     * Opens the system messaging app through the "vnd.android-dir/mms-sms" type in a new task,
     * then finishes this activity so back does not return here.
     */
    private void openMessagingApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_MAIN);
        sendIntent.setType("vnd.android-dir/mms-sms");
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(sendIntent);
        finish();
    }

    /**
     * Sets up the views and then starts the service binding, so the list stays hidden behind the
     * progress bar until the first onMessagesChanged callback.
     */
    private void initViews() {
        setContentView(R.layout.activity_smsmain);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        messageAdapter = new MessageBaseAdapter(this);
        setTitle(R.string.sms_main_title);
        findViewById(R.id.write_sms).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.recent_listview);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new LongClickListener());
        findViewById(R.id.image_topbar_menu).setVisibility(View.GONE);
        findViewById(R.id.layout_delete_conv).setOnClickListener(deleteConvClickListener);

        //bind the message service
        Intent intent = new Intent(this, MMSService.class);
        // bindService connects asynchronously, so on first creation messageService is still null
        // in the refreshMessages call below, and the readiness check happens in onServiceConnected
        // instead.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        refreshMessages(REQUEST_REFRESH);
    }


    /**
     * Sets the adapter's select mode and the top-bar controls from inEditMode: write_sms and
     * layout_delete_conv are always shown opposite each other, and the select-all text is visible
     * only in edit mode.
     */
    private void updateTopBar() {
        messageAdapter.setSelectMode(inEditMode);
        if (inEditMode) {
            findViewById(R.id.write_sms).setVisibility(View.GONE);
            findViewById(R.id.layout_delete_conv).setVisibility(View.VISIBLE);
            findViewById(R.id.image_topbar_menu).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_topbar_menu).setVisibility(View.VISIBLE);
            isNormalMode = false;
        } else {
            findViewById(R.id.write_sms).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_delete_conv).setVisibility(View.GONE);
            findViewById(R.id.image_topbar_menu).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_topbar_menu).setVisibility(View.INVISIBLE);
            isNormalMode = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back only leaves edit mode when both flags agree; otherwise the activity closes as
        // usual.
        if (!isNormalMode && inEditMode) {
            inEditMode = false;
            updateTopBar();
        } else {
            super.onBackPressed();
        }
    }


    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            optionDialog = new MenuPopup(SMSMainActivity.this);
            optionDialog.addItem(getResources().getString(R.string.delete_select), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpeechManager.getInstance(getBaseContext()).speak(getResources().getString(R.string.delete_select));
                    inEditMode = true;
                    optionDialog.dismiss();
                    updateTopBar();
                }
            });

            optionDialog.addItem(getResources().getString(R.string.delete_all), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpeechManager.getInstance(getBaseContext()).speak(getResources().getString(R.string.delete_all));
                    optionDialog.dismiss();
                    showClearAllDialog();
                }
            });
            optionDialog.show();
        }

    };

    /**
     * Deletes the selected conversations and always leaves edit mode afterwards, even when nothing
     * was deleted.
     */
    private View.OnClickListener deleteConvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String packageName = getPackageName();

            // Below API 19 there is no default SMS app (nor getDefaultSmsPackage), and any app
            // may delete.
            boolean isDefaultSmsApp = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || packageName.equals(Telephony.Sms.getDefaultSmsPackage(SMSMainActivity.this));

            // For example, on API 23 with another app as default, this starts the change-default
            // prompt, isDefaultSmsApp stays false for this tap, and no thread is deleted. A later
            // tap, made once this package is default, performs the deletion.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !isDefaultSmsApp) {
                Intent changeDefault = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                changeDefault.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                startActivity(changeDefault);
            }

            ArrayList<MessageItem> tobeDeleted = messageAdapter.getSelectedMessages();
            // An empty selection deletes nothing and shows no toast.
            if (tobeDeleted.size() > 0 && isDefaultSmsApp) {
                SMSManager.getInstance(SMSMainActivity.this).deleteThreads(tobeDeleted);
                ToastHelper.makeToast(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
            }
            inEditMode = false;
            updateTopBar();
        }
    };


    @Override
    public void onClick(View v) {
        // Only the write button is handled here; other views registered with this listener are
        // ignored.
        if (v.getId() == R.id.write_sms) {
            startActivity(new Intent(this, SMSWriteActivity2.class));
        }
    }


    /**
     * 服务连接
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
        }

        // Converts the binder to the service interface, registers the list listener, and asks the
        // service whether it is ready; a RemoteException is only printed.
        public void onServiceConnected(ComponentName name, IBinder service) {
            messageService = IMMSService.ServiceStub.asInterface(service);
            try {
                messageService.addListener(listener);
                messageService.isReady();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 短信列表更新监听
     */
    private IMMSListener.ListenerStub listener = new IMMSListener.ListenerStub() {

        // The changed flag is ignored; the supplied list always replaces the adapter's contents.
        @Override
        public void onMessagesChanged(boolean changed, final List<MessageItem> messages)
                throws RemoteException {
            // The callback can arrive on a binder thread, so the adapter and views are only
            // touched inside this posted runnable.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (messageAdapter != null) {
                        messageAdapter.setMessages(messages);

                        progressBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds unconditionally, which relies on the bindService call in initViews having been
        // made for this instance.
        unbindService(serviceConnection);
        // The receiver is unregistered only when the field holds one.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same row either opens the conversation or toggles its selection, depending on
        // inEditMode, and its name or number is spoken in both cases.
        final MessageItem message = (MessageItem) messageAdapter.getItem(position);
        if (!inEditMode) {
            // Marks the thread read on a background thread, so the conversation opens without
            // waiting for the provider query and update.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Uri uri = Uri.parse("content://sms");
                    ContentValues values = new ContentValues();
                    values.put("read", "1");
                    //更新短信已读未读。
                    Cursor cursor = cr.query(uri, new String[]{"read"}, "thread_id=" + message.threadId, null, null);
                    AppLogger.debug("++++++++++++sss++++++++++++++" + cursor.getCount());
                    // The update below rewrites every row of the thread, and it runs once for each
                    // unread row. For example, a thread with three rows whose read value is "0"
                    // and one whose value is "1" gets three identical updates, each setting read
                    // to "1".
                    if (cursor.getCount() > 0) {
                        AppLogger.debug("我说1");
                        while (cursor.moveToNext()) {
                            AppLogger.debug("我说" + cursor.getString(cursor.getColumnIndex("read")));
                            if (cursor.getString(cursor.getColumnIndex("read")).equals("0")) {
                                AppLogger.debug("+++++++++++++++++++++++++++++++" + cursor.getString(cursor.getColumnIndex("read")).equals("0"));
                                int a = cr.update(uri, values, "thread_id=" + message.threadId, null);

                                AppLogger.debug("+++++++++++++++1111++++++++++++++++" + a);

                            }
                        }
                    }
                    cursor.close();
                }
            }).start();

            // Passes the thread id, display name and phone number as extras under the keys
            // "threadid", "title" and "number".
            Intent intent = new Intent(this, com.evvivex.elnevex.sms.SMSPersonActivity.class);
            intent.putExtra("threadid", message.threadId);
            intent.putExtra("title", message.getDisplayName());
            intent.putExtra("number", message.phone);
            startActivity(intent);
        } else {
            messageAdapter.toggleSelection(position);
            messageAdapter.notifyDataSetChanged();
        }


        String content = message.name;
        // A missing name or the value "0" falls back to the phone number for speech.
        if (content == null || content.equals("0")) {
            content = message.phone;
        }
        SpeechManager.getInstance(getBaseContext()).speak(content);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true with no items added leaves the options menu empty.
        return true;
    }

    public void showClearAllDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this,R.layout.dialog_delete_all,R.style.Theme_dialog);
        dialog.show();

        Button sureButton = (Button) dialog.findViewById(R.id.btn_sure);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        ((TextView)dialog.findViewById(R.id.tv_mtext)).setText(SMSMainActivity.this.getString(R.string.sms_clear_all_message));
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes every conversation the adapter currently holds, not only selected ones,
                // then asks the service to report the list again.
                SMSManager.getInstance(SMSMainActivity.this).deleteThreads(messageAdapter.getMessages());
                refreshMessages(REQUEST_DELETE);
                ToastHelper.makeToast(getApplicationContext(), R.string.deleteing, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });




        DialogCustom dialogCustom = new DialogCustom(this);
        dialogCustom.showTitle(SMSMainActivity.this.getString(R.string.sms_clear_all_message));
        dialogCustom.showContent(SMSMainActivity.this.getString(R.string.sms_clear_make_sure));
        // Deletion runs only for the positive button; any other button choice just closes the
        // dialog.
        dialogCustom.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    SMSManager.getInstance(SMSMainActivity.this).deleteThreads(messageAdapter.getMessages());
                    refreshMessages(REQUEST_DELETE);
                    ToastHelper.makeToast(getApplicationContext(), R.string.deleteing, Toast.LENGTH_SHORT).show();
                }
            }
        });

        dialogCustom.show();

    }

    /**
     * Drives the select-all toggle. It is a field, so its state carries over between long presses
     * and edits rather than resetting with edit mode.
     */
    boolean allSelected = true;

    public class LongClickListener implements AdapterView.OnItemLongClickListener {

        /**
         * A long press enters edit mode, sets the pressed row's read flag to true, and
         * (re)installs the select-all handler on the top-bar text.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            SpeechManager.getInstance(getBaseContext()).speak(getResources().getString(R.string.delete_select));
            inEditMode = true;
            updateTopBar();

            // The position is used as an index into the adapter's list, so it assumes the list
            // view rows match that list one to one.
            List<MessageItem> messages = messageAdapter.getMessages();
            MessageItem messageItem = messages.get(position);
            messageItem.read = true;
            messageAdapter.setMessages(messages);

            // 全选
            findViewById(R.id.text_topbar_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tx = (TextView) findViewById(R.id.text_topbar_menu);

                    if (allSelected) {
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).read = true;
                        }
                        messageAdapter.setMessages(messages);
                        allSelected = false;
                        tx.setText(R.string.select_none);
                    } else {
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).read = false;
                        }
                        messageAdapter.setMessages(messages);
                        allSelected = true;
                        tx.setText(R.string.select_all);
                    }
                }
            });
            return true;
        }

    }

    /**
     * Turns a send result into a toast: RESULT_OK shows success, the three listed error codes show
     * failure, and any other code shows nothing.
     */
    private class SendResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    AppLogger.debug("发送成功");
                    ToastHelper.makeToast(context, R.string.sms_send_sucess, Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    AppLogger.debug("发送失败");
                    ToastHelper.makeToast(context, R.string.sms_send_fail, Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    AppLogger.debug("发送失败");
                    ToastHelper.makeToast(context, R.string.sms_send_fail, Toast.LENGTH_SHORT).show();
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    AppLogger.debug("发送失败");
                    ToastHelper.makeToast(context, R.string.sms_send_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }

    /**
     * The action argument is not read, and the isReady result is ignored. When the service is not
     * yet bound, the call does nothing, and the list contents arrive later through the listener's
     * onMessagesChanged.
     */
    private void refreshMessages(int action) {
        if (messageService != null) {
            try {
                messageService.isReady();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


}
