/*
 * Supplies contact rows to a list, either with a separate search header row at position 0 or
 * without it, and reloads them through ContactsManager. refreshContacts shows the progress bar and
 * posts loadContacts(false) to one background thread shared by every instance. It then messages
 * uiHandler, which notifies the list and hides the bar. The adapter registers itself as the
 * manager's callback, and onContactsLoaded queues the replacement of the items on the same
 * handler's queue. If the manager calls back during loadContacts, that post is queued before the
 * message, so the items are swapped before the list is notified.
 */
package com.evvivex.elnevex.contacts;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.ContactPhotoLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends BaseAdapter implements ContactsManager.ContactsCallback {
    private Context context;
    private ProgressBar progressBar;
    /**
     * Static initialisers run in text order, so the block that starts this thread must stay above
     * workerHandler, whose getLooper needs a started thread.
     */
    private static final HandlerThread workerThread = new HandlerThread("ContactsList");
    static {
        workerThread.start();
    }

    private static final Handler workerHandler = new Handler(workerThread.getLooper());

    private View headerView;
    private boolean showHeader;
    private boolean simpleMode;
    private boolean showCheckBoxes;

    private List<ContactsItem> items;

    public ContactsListAdapter(Context context, boolean showHeader, boolean simpleMode) {
        this.context = context;
        this.showHeader = showHeader;
        this.simpleMode = simpleMode;
        ContactsManager.getInstance(context).setCallback(this);
        items = new ArrayList<ContactsItem>();
        // The header is inflated once and returned for position 0 on every call, so it is never
        // rebound.
        headerView = LayoutInflater.from(this.context).inflate(R.layout.contacts_search, null);
    }

    public ContactsListAdapter(Context context, boolean showHeader, boolean simpleMode,
            ProgressBar bar) {
        this(context, showHeader, simpleMode);
        this.progressBar = bar;
    }

    public List<ContactsItem> getItems() {
        return items;
    }

    public void setItems(List<ContactsItem> items) {
        this.items = items;
    }

    public void refreshContacts() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        final ContactsManager manager = ContactsManager.getInstance(context);
        // The load runs 100 ms later on the worker thread; the empty message afterwards only
        // signals completion to uiHandler.
        workerHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                manager.loadContacts(false);
                Message msg = uiHandler.obtainMessage();
                uiHandler.sendMessage(msg);
            }

        }, 100);

    }

    @Override
    public Object getItem(int position) {
        // Without the header flags the list has one extra row at 0. With 3 items the count is 4,
        // and positions 1..3 map to items 0..2.
        if (showHeader || simpleMode) {
            return items.get(position);
        }
        if (position == 0) {
            return items.get(0);
        } else {
            return items.get(position - 1);
        }
    }

    @Override
    public int getCount() {
        return showHeader || simpleMode ? items.size() : items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (showHeader || simpleMode) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.contacts_item, null);
            }
            bindItem(convertView, position);
            return convertView;
        } else {
            // A recycled view whose id is not R.id.contacts_item, such as the header, is not
            // reused for a contact row.
            if (position > 0) {
                View view = convertView;
                if (view != null && view.getId() != R.id.contacts_item) {
                    view = null;
                }
                if (view == null) {
                    view = LayoutInflater.from(context)
                            .inflate(R.layout.contacts_item, null);
                }
                bindItem(view, position - 1);
                return view;
            }
            return headerView;
        }
    }

    private void bindItem(View convertView, int position) {
        TextView nameText = (TextView) convertView
                .findViewById(R.id.name_textview);
        TextView numberText = (TextView) convertView
                .findViewById(R.id.number_textview);
        ImageView imageView = (ImageView) convertView
                .findViewById(R.id.imageview);
        CheckBox checkBox = ((CheckBox) convertView.findViewById(R.id.item_cb));

        ContactsItem item = items.get(position);

        nameText.setText(item.getDisplayName());
        numberText.setText(item.getPhone());

        // The check state is read from the item on every bind, so recycled rows never keep another
        // contact's check.
        if (showCheckBoxes) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.isChecked());
        } else {
            checkBox.setVisibility(View.GONE);
        }

        try {
            // A photo is loaded asynchronously only when a photo id exists. If the id does not
            // parse, the default face is shown instead.
            if (item.getPhotoId() != null) {
                try {
                    // The loader is given the contact id, not the photo id. A null or non-numeric
                    // id throws here and falls through to the default face.
                    int id = Integer.parseInt(item.getContactId());
                    new ContactPhotoLoader(context, imageView).execute(id);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            imageView.setImageResource(R.drawable.old_ico_def_face);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableCheckBoxes() {
        showCheckBoxes = true;
        // Rebinds the visible rows so bindItem reapplies the new check box visibility.
        notifyDataSetChanged();
    }

    public void disableCheckBoxes() {
        showCheckBoxes = false;
        notifyDataSetChanged();
    }

    /**
     * Called on the worker thread, so items are replaced in place on the main thread, where the
     * list reads them. The refresh is done by uiHandler after refreshContacts.
     */
    @Override
    public void onContactsLoaded(final List<ContactsItem> list) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                // The existing list is changed in place, so a list obtained from getItems sees the
                // new contacts. Notifying the view is left to uiHandler.
                items.clear();
                items.addAll(list);
            }

        });
    }

    /**
     * A Handler built without a looper uses the looper of the thread that runs this initializer,
     * which is the thread constructing the adapter.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            notifyDataSetChanged();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

    };

}
