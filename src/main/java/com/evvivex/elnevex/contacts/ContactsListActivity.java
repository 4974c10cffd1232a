/*
 * Shows the contact list and routes row taps by mode: row 0 opens search, a normal tap opens the
 * contact's action screen, and when started with need_add_to_workspace the tapped contact is bound
 * to a workspace shortcut cell and the picker closes. A long press offers edit or delete for one
 * contact. The menu button enters a batch mode in which taps toggle each item's starred flag, and
 * the delete bar removes all starred contacts on a worker thread. That worker hands list changes
 * to the main-thread handler, which drops each deleted item and finally hides the spinner.
 * onResume reloads the list through the adapter each time the screen comes back.
 */
package com.evvivex.elnevex.contacts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.LauncherApplication;
import com.evvivex.elnevex.speech.SpeechManager;
import com.evvivex.elnevex.util.ToastHelper;
import com.elnevex.phone.CallSmsDispatcher;
import com.evvivex.elnevex.sms.BaseActivity;
import com.evvivex.elnevex.sms.DialogCustom;
import com.evvivex.elnevex.sms.ListPopupMenu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactsListActivity extends BaseActivity implements OnItemClickListener{
	public static final boolean debug = false;

    private List<ContactsItem> items;
    /**
     * Row last highlighted by keyboard or trackball focus; it stays 0 until the list reports a
     * selection, and the call key dials this row.
     */
    private int selectedPosition;
    /**
     * Picker mode, from the need_add_to_workspace extra: it hides the new-contact bar, turns off
     * long press and makes a tap bind the contact to a shortcut instead of opening it.
     */
    private boolean needAddToWorkspace = false;
    private ImageView backButton;
    private ImageView menuButton;
    private ContactsListAdapter adapter;
    private TextView selectAllText;
    private LinearLayout deleteBar;
    private LinearLayout bottomBar;
    /**
     * True while rows act as checkboxes: onItemClick then toggles instead of opening, and Back
     * leaves the mode instead of the screen.
     */
    private boolean batchMode = false;
    /**
     * Decides whether the select-all control selects or clears on its next tap; only selectAll and
     * deselectAll change it.
     */
    private boolean allSelected = false;
    private ProgressBar progressBar;
    private ActionClickListener clickListener;
    /**
     * Adapter position of the row whose popup menu is open, read again when a menu entry is
     * picked.
     */
    private int longClickPosition;
    /**
     * Target shortcut cell; indices 4, 0 and 1 are read, so when present it needs at least five
     * entries.
     */
    private int[] cellInfo;
    /**
     * Runs on the main thread, so the delete worker posts here instead of touching views or the
     * list's rows. What 0 drops the deleted contact (obj) from the list and refreshes it, and what 1
     * hides the loading spinner.
     */
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case 0:
                    // remove(Object) matches by equals, which ContactsItem does not override, so
                    // it drops the very instance the worker sent; the worker's copy of the list
                    // holds those same instances.
                    items.remove(msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        needAddToWorkspace = intent.getBooleanExtra("need_add_to_workspace",false);
        cellInfo = intent.getIntArrayExtra("cell_info");
		initViews();
	}

	private void initViews() {
			setContentView(R.layout.activity_contacts_list);
			setTitle(R.string.sms_contact);
			
			progressBar = (ProgressBar) findViewById(R.id.pb_loading);
			
	        adapter = new ContactsListAdapter(this,needAddToWorkspace,false, progressBar);
	        ListView listView = (ListView)findViewById(android.R.id.list);
	        listView.setAdapter(adapter);
	        
	        // Holds what adapter.getItems() returned here; toggling, select-all and the batch
	        // delete all work on this list.
	        items = adapter.getItems();
	        
	        listView.setOnItemClickListener(this);
	        listView.setOnItemLongClickListener(itemLongClickListener);

	        backButton = (ImageView) findViewById(R.id.iv_back);
	        menuButton = (ImageView) findViewById(R.id.iv_menu);
	        selectAllText = (TextView) findViewById(R.id.tv_select_all);
	        deleteBar = (LinearLayout) findViewById(R.id.main_delete_rl);
	        
	        clickListener = new ActionClickListener();

	        backButton.setOnClickListener(clickListener);
	        menuButton.setOnClickListener(clickListener);
	        deleteBar.setOnClickListener(clickListener);
	        selectAllText.setOnClickListener(clickListener);
	        
	        
	        
	        bottomBar = (LinearLayout) findViewById(R.id.ll_contacts_bottom);
	        bottomBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Opened without a contacts_id extra, unlike the edit menu entry, which passes
                    // the contact's id.
                    Intent intent = new Intent(ContactsListActivity.this,ContactsEditActivity.class);
                    startActivity(intent);
                }
            });
	        
	        // Picker mode hides the new-contact bar and turns off the edit/delete long-press menu.
	        if(needAddToWorkspace){
	        	bottomBar.setVisibility(View.GONE);
	        	listView.setOnItemLongClickListener(null);
	        }else{
	        	bottomBar.setVisibility(View.VISIBLE);
	        	listView.setOnItemLongClickListener(itemLongClickListener);
	        }
	        
	        // Remember the selected row so the call key can dial it
	        listView.setOnItemSelectedListener(itemSelectedListener);
	        
	        
	        listView.setOnKeyListener(new OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	                boolean consumed = false;
	                if (keyCode == KeyEvent.KEYCODE_CALL) {
	                	// One press sends a down and an up: only the down dials.
	                	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	                	// Dials the last focused row, not a tapped one; with no focus yet this is
	                	// row 0.
	                	int position = selectedPosition;
	                	ContactsItem item = (ContactsItem) adapter.getItem(position);
	                    String num = item.getPhone();
	                    CallSmsDispatcher.dialWithSimChoice(ContactsListActivity.this, num, false); 
	                	}
	                    // Both the down and the up are consumed, so the list never passes the call
	                    // key on.
	                    consumed = true;
	                }
	                return consumed;
	            }
	        });
	}

	private void openSystemContacts() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("content://contacts/people"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	private AdapterView.OnItemSelectedListener itemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selectedPosition = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
            };

	private OnItemLongClickListener itemLongClickListener =
			new OnItemLongClickListener(){
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Row 0 gets no menu, and returning false leaves the long press unconsumed.
                    if (position == 0) {
                        return false;
                    }
                    longClickPosition = position;
                    ContactsItem item = (ContactsItem) adapter.getItem(position);
                    ListPopupMenu listPopupMenu = new ListPopupMenu(ContactsListActivity.this);
                    listPopupMenu.setTitle(item.getName());
                    // Entry order matters: actionMenuListener treats index 0 as edit and index 1
                    // as delete.
                    ArrayList<String> strings = new ArrayList<String>();
                    strings.add(getString(R.string.contact_edit));
                    strings.add(getString(R.string.contact_deleter));
                    listPopupMenu.setItems(strings);
                    listPopupMenu.setOnItemClickListener(actionMenuListener);
                    listPopupMenu.show();

                    SpeechManager.getInstance(getBaseContext()).speak(item.getName());
                    return true;
                }
            };

    private AdapterView.OnItemClickListener actionMenuListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Looked up once, when the entry is picked, and captured for the confirm callback
            // below.
            final ContactsItem item = (ContactsItem) adapter.getItem(longClickPosition);
            if (position == 0) {
                Intent intent = new Intent(ContactsListActivity.this, ContactsEditActivity.class);
                intent.putExtra("contacts_id", item.getContactId());
                startActivity(intent);
                SpeechManager.getInstance(getBaseContext()).speak(getString(R.string.contact_edit));
            } else if (position == 1) {
                DialogCustom dialog = new DialogCustom(ContactsListActivity.this);
                dialog.showTitle(getString(R.string.contact_deleter));
                dialog.showContent(getString(R.string.contact_deleter_sure));
                dialog.setConfirmListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only BUTTON_POSITIVE deletes; any other button leaves the
                        // contact alone.
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                            // If the list has shrunk and the remembered row no longer exists,
                            // nothing is deleted: with 5 rows (positions 0 to 4) and
                            // longClickPosition 5, the check 5 <= 5 returns early.
                            if (adapter.getCount() <= longClickPosition) {
                                return;
                            }
                            // The contact picked from the menu, not whatever a refresh has
                            // since put at its row.
                            ContactsManager.getInstance(ContactsListActivity.this).deleteContact(item);
                            // Removing the contact from the system alone is not enough: the
                            // launcher model also drops its id, then the adapter reloads. This
                            // runs on the main thread, unlike the batch delete.
                            LauncherApplication application = (LauncherApplication) getApplicationContext();
                            application.getModel().removeContact(item.getContactId());
                            adapter.refreshContacts();
                        }
                    }
                });
                dialog.show();
                SpeechManager.getInstance(getBaseContext()).speak(getString(R.string.contact_deleter));
            }
        }
    };

	/**
	 * Swaps the menu button and new-contact bar for the select-all and delete controls, and shows
	 * row checkboxes.
	 */
	private void enterBatchMode(){
		menuButton.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		selectAllText.setVisibility(View.VISIBLE);
		deleteBar.setVisibility(View.VISIBLE);
		adapter.enableCheckBoxes();
		
		batchMode = true;
	}
	
	/**
	 * Restores the normal controls and hides the checkboxes; both Back and the delete bar end
	 * batch mode here.
	 */
	private void exitBatchMode(){
		menuButton.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		selectAllText.setVisibility(View.GONE);
		deleteBar.setVisibility(View.GONE);
		adapter.disableCheckBoxes();
		
		batchMode = false;
	}
	
	private void updateSelectAllText(){
		if(allSelected){
			// The label tells what the next tap does: once everything is selected it offers
			// clearing.
			selectAllText.setText("清空");
		}else{
			selectAllText.setText("全选");
		}
	}
	
	private void toggleItem(int position){
		// Row 0 is the search entry, so adapter row n maps to items[n - 1]: tapping row 3 flips
		// items.get(2).
		ContactsItem item = items.get(position - 1);
        if(item.getStarred()){
            item.setStarred(false);
        }else{
            item.setStarred(true);
        }
        
        // The list is handed back to the adapter and checkboxes are re-enabled so the row redraws
        // with its new mark.
        adapter.setItems(items);
        
        adapter.enableCheckBoxes();
        batchMode = true;
	}
	
	private void selectAll(){
		// Walks the whole list rather than the visible rows, so items scrolled off screen are
		// marked too.
		for(ContactsItem item : items){
			item.setStarred(true);
		}
		adapter.enableCheckBoxes();
		batchMode = true;
		allSelected = true;
	}
	
	private void deselectAll(){
		for(ContactsItem item : items){
			item.setStarred(false);
		}
		adapter.enableCheckBoxes();
		batchMode = true;
		allSelected = false;
	}
	
	/**
	 * 从内存和系统中删除联系人
	 */
		private void deleteSelected(){
			// Iterates a copy, because the handler removes items from the live list on the main
			// thread while this loop is still running.
			Iterator<ContactsItem> it = new ArrayList<ContactsItem>(items).iterator();
			try{
			    int i = 0;
				while(it.hasNext()){
					ContactsItem ct = it.next();
						if(ct.getStarred()){
							// Per item: delete from the system contacts, drop the id from the
							// launcher model, then ask the handler to remove the row. Items
							// handled before a later one throws stay deleted.
							ContactsManager.getInstance(ContactsListActivity.this).deleteContact(ct);
							LauncherApplication application=(LauncherApplication)getApplicationContext();
							application.getModel().removeContact(ct.getContactId());
                            i++;
	                        Message msg = new Message();
                            msg.what = 0;
                            msg.obj = ct;
                            handler.sendMessage(msg);
						}
				}
                // Sent after the loop, so the spinner hides only once every starred contact has
                // been handled.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
			} catch (Exception e) {
				// Runs on the delete worker, so the spinner is hidden and the Toast shown on the
				// main thread.
				handler.sendEmptyMessage(1);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastHelper.makeToast(ContactsListActivity.this, "删除失败，请检查是系统否限制本应用对联系人做相关操作", Toast.LENGTH_SHORT).show();
					}
				});
				e.printStackTrace();
			}
		}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Until initViews has built the adapter, keys go straight to the default handling.
		if (adapter == null) {
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		// In batch mode Back only leaves the mode; other keys, and Back outside batch mode, fall
		// through to the default.
		case KeyEvent.KEYCODE_BACK:
			if(batchMode){
				exitBatchMode();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return, so edits and deletions made in other screens show up; this also
        // fills the list on first start, since onResume follows onCreate.
        adapter.refreshContacts();
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position,
            long id) {
        // Row 0 is the search entry only outside picker mode; in picker mode every row, 0
        // included, goes through the contact branch.
        if(position==0&&!needAddToWorkspace){
        	SpeechManager.getInstance(getBaseContext()).speak(getString(R.string.contact_serach));
            Intent searchIntent = new Intent(ContactsListActivity.this,ContactsSearchActivityNew.class);
            startActivity(searchIntent);
        } else{
        	ContactsItem item = (ContactsItem) adapter.getItem(position);
        	SpeechManager.getInstance(getBaseContext()).speak(item.getName());
        	// In batch mode a tap only toggles the mark, after the name has been spoken.
        	if(batchMode){
        		toggleItem(position);
        		return;
        	}
        	
            if(needAddToWorkspace){
                // cellInfo[4], [0] and [1] name the target cell, when given. The broadcast also
                // closes the add screen that opened this picker, so both leave together.
                if (cellInfo != null) {
                    LauncherApplication.getInstance().launcher.getWorkspace().getShortcutView(cellInfo[4], cellInfo[0],cellInfo[1]).bindContact(item);
                }
                sendBroadcast(new Intent("com.evvivex.elnevex.contacts.ContactsAddActivity.finish"));
                finish();
            } else {
                Intent intent = new Intent(ContactsListActivity.this,ContactsActionActivity.class);
                intent.putExtra("contacts_id",item.getContactId());
                // This branch runs only when needAddToWorkspace is false, so the extra sent is
                // always false.
                intent.putExtra("need_add_to_workspace",needAddToWorkspace);
                startActivity(intent);
            }
        }
    }
    
    private class ActionClickListener implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// Dispatches on the clicked view's id: back, menu, select-all or delete bar.
			switch (arg0.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_menu: {
				// Bottom-sheet style dialog: bottom gravity, full width, wrapped height and no
				// decor padding.
				final Dialog dialog = new Dialog(ContactsListActivity.this,R.style.Theme_Light_Dialog);
				LayoutInflater inflater = LayoutInflater.from(ContactsListActivity.this);
				View view = inflater.inflate(R.layout.dialog_batch_del_contacts, null);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM);
				dialogWindow.setWindowAnimations(R.style.dialogStyle);
				dialogWindow.getDecorView().setPadding(0,0,0,0);
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				dialogWindow.setAttributes(lp);
				dialog.setContentView(view);
				
				final Button delBtn = (Button) view.findViewById(R.id.btn_dialog_delete);
				final Button cancelBtn = (Button) view.findViewById(R.id.btn_dialog_cancel);
				
				OnClickListener listener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Its delete button only enters batch mode; nothing is removed until the
						// delete bar is used.
						if(v == delBtn){
							enterBatchMode();
							dialog.dismiss();
						}else if (v == cancelBtn) {
							dialog.dismiss();
						}
					}
				};
				
				delBtn.setOnClickListener(listener);
				cancelBtn.setOnClickListener(listener);
				dialog.show();
				break;
			}
			case R.id.tv_select_all:
				if(allSelected){
					deselectAll();
				}else{
					selectAll();
				}
				// The label is updated after the flag flips, so it shows the new next action.
				updateSelectAllText();
				break;
			case R.id.main_delete_rl: {
				// Counts starred items; with none, no dialog appears and batch mode simply ends.
				int itemNum = 0;
				for(ContactsItem item : items){
					if(item.getStarred()){
						itemNum ++;
					}
				}
				if(itemNum > 0){
					    DialogCustom dialog = new DialogCustom(ContactsListActivity.this);
				        dialog.showTitle(getString(R.string.contact_deleter));
				        dialog.showContent(getString(R.string.contact_deleter_sure));
				        dialog.setConfirmListener(new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                if (which == DialogInterface.BUTTON_POSITIVE) {
				                	// The spinner shows before the worker starts; deleteSelected
				                	// hides it through handler message 1, on success and on
				                	// failure.
				                	progressBar.setVisibility(View.VISIBLE);
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            deleteSelected();
                                        }
                                    }).start();
				                }
				            }
				        });
				        dialog.show();
				}
				// Runs as soon as the dialog is shown, before the user answers, because show()
				// does not wait for a choice.
				exitBatchMode();
				break;
			}
			}
		}
    }
    
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
	
}
