/*
 * Shows the device call log one page at a time and lets the user dial, open a caller's contact
 * actions, or delete selected or all entries. reloadCallLog counts every row to size the paging.
 * It then marks new missed calls as read on a worker thread and starts the first page query
 * through the AsyncQueryHandler. onQueryComplete turns each cursor row into a CallRecord and adds
 * it to callRecords, emptying the list first only when needReload is set. Scrolling to the bottom
 * requests the next page with LIMIT and OFFSET. Content observers on the call log and contact
 * phone tables rerun reloadCallLog on any change, which is how deletions and read updates reach
 * the list.
 */
package com.elnevex.phone;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsActionActivity;
import com.evvivex.elnevex.contacts.ContactsManager;
import com.evvivex.elnevex.speech.SpeechManager;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.ToastHelper;
import com.evvivex.elnevex.view.ConfirmDialog;
import com.evvivex.elnevex.phone.widget.MenuPopup;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles its own row taps: showList registers this activity as the list's item click listener.
 */
public class PhoneListActivity extends Activity implements OnItemClickListener {

	public static final boolean DEBUG = false ;
	public static final String TAG = "PhoneListActivity" ;
	
	private ListView listView ;

	private View dialLayout ;
	private View deleteLayout ;
	private View menuView ;
	private ProgressBar progressBar;
	
	private Context context;
	// 通话记录 of current page
	private List<CallRecord> callRecords;
	/**
	 * showList replaces this on every reload; onQueryComplete and refreshAdapter notify whichever
	 * instance is current.
	 */
	private PhoneRecordAdapter adapter ;
	/**
	 * Set while the delete button removes selected rows so the success toast shows; onBackPressed
	 * clears it.
	 */
	private boolean hasDeleted = false;
	
	private int totalCount ;
	/**
	 * Pages needed to hold totalCount rows, rounded up; computed in reloadCallLog.
	 */
	private int pageCount ;
	private int pageSize = PAGE_SIZE_DEFAULT ;
	/**
	 * Zero-based index of the last page requested; that page is read at OFFSET pageIndex*pageSize.
	 */
	private int pageIndex = 0 ;
	
	/**
	 * When true, the next onQueryComplete empties callRecords before adding rows; scroll queries
	 * set it false so their rows are appended.
	 */
	private boolean needReload = false ;
	private CallLogObserver callObserver ;
	/**
	 * Runs the same reload as callObserver, but watches the contacts phone table so cached names
	 * and contact matches refresh.
	 */
	private CallLogObserver contactObserver ;
	private Uri callLogUri = CallLog.Calls.CONTENT_URI ;
	private Uri contactPhoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI ;
	/**
	 * Created on the UI thread in initialize, so its completion callbacks run there even when
	 * reloadCallLog starts a query from its worker thread.
	 */
	private AsyncQueryHandler queryHandler;

	/** current user selected position **/
	private int selectedPosition ;
	
	/**
	 * Same value as CallLog.Calls.MISSED_TYPE; onQueryComplete uses it to flag unread missed
	 * calls.
	 */
	private static final int MISSED_CALL_TYPE = 3 ;
	private static final int NONE_TYPE = 0 ;
	private static final int GONE = 8 ;
	private static final int PAGE_SIZE_DEFAULT = 20 ;
	
	// 当前进入删除模式
	public static boolean isDeleteMode = false ;
	
	/**
	 * Latest menu popup, kept so that its item listeners and onDestroy can dismiss it.
	 */
	private MenuPopup optionsDialog ;
	
	public static int sCounter = 0 ;
	
	/**
	 * Tracks the row under keypad focus so the CALL key handler knows which number to dial;
	 * selectedPosition is 0 until a row is selected.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				                         int position, long id) {
			selectedPosition = position ;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	} ; 
	
	@Override protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initialize();
	}
	
	/**
	 * Runs synchronously on the calling thread. It finds the _ID of every missed call whose NEW is
	 * 1 and sets NEW to 0 one row at a time. Each update changes the call log and so fires the
	 * observer's reload; on that pass these rows no longer match the selection.
	 */
	private void markCallsAsRead() {
		// mark as read 
        Cursor c = getContentResolver().query(callLogUri, new String[] {CallLog.Calls._ID},
                CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " and " + CallLog.Calls.NEW +" =1", null,
                CallLog.Calls.DEFAULT_SORT_ORDER);
        while (c != null && c.moveToNext()) {
            int c_id = c.getInt(c.getColumnIndex(CallLog.Calls._ID));
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NEW, 0);
            getContentResolver().update(callLogUri, values, CallLog.Calls._ID + "=?",
                    new String[]{""+c_id});
        }
        if (c != null) {
            c.close();
        }
	}
	
	/**
	 * Order matters: views must be found before the listeners and reloadCallLog use them, and the
	 * query handler must exist before reloadCallLog starts its query. The observers registered
	 * last are removed in onDestroy.
	 */
	private void initialize() {
		setContentView(R.layout.old_phone_list);
		context = this ;
		queryHandler = new CallLogQueryHandler(getContentResolver()) ;
		findViews();
		setListeners();
		//实例化获取通话记录的任务
		reloadCallLog();

        // new Handler() binds to the UI thread here, so onChange, and with it reloadCallLog, runs
        // on the UI thread.
        callObserver = new CallLogObserver(new Handler()) ;
        contactObserver = new CallLogObserver(new Handler()) ;
        // notifyForDescendants is true, so a change to any single row under the URI also triggers
        // a reload.
        getContentResolver().registerContentObserver(callLogUri, true, callObserver);
        getContentResolver().registerContentObserver(contactPhoneUri, true, contactObserver);
	}
	
	/**
	 * Opens the system dial screen in a new task and closes this list.
	 */
	private void openDialer(){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DIAL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
	
	private void setListeners() {
		//拨打电话
		dialLayout.setOnClickListener(new OnClickListener(){
			// The dial bar opens the in-app DialActivity on top of this list.
			public void onClick(View v) {
				
				Intent intent = new Intent();

				intent.setClass(context, DialActivity.class);
				startActivity(intent);
			}});

		//菜单按钮
		menuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh popup is built on each press.
				optionsDialog = new MenuPopup(PhoneListActivity.this);
				optionsDialog.addItem(getResources().getString(R.string.delete_select), new OnClickListener() {

					@Override
					public void onClick(View v) {
						SpeechManager.getInstance(getBaseContext()).speak(getResources().getString(R.string.delete_select));
						// The flag is set first because updateDeleteMode reads it to swap the
						// bottom bars and redraw the rows.
						setDeleteMode(true);
						optionsDialog.dismiss();
						updateDeleteMode();
					}
				});
				optionsDialog.addItem(getResources().getString(R.string.delete_all), new OnClickListener() {
					@Override
					public void onClick(View v) {
						SpeechManager.getInstance(getBaseContext()).speak(getResources().getString(R.string.delete_all));
						optionsDialog.dismiss();
						showDeleteAllDialog();
					}
				});
				optionsDialog.show();
			}
		});

		//删除按钮
		deleteLayout.setOnClickListener(new OnClickListener(){
			// Starts one asynchronous delete for each selected record on the loaded pages; rows
			// leave the list when the observer reloads the log, not here.
			public void onClick(View v) {
				for(int i = 0; i < callRecords.size(); i++){
					CallRecord callRecord = callRecords.get(i);
					if(callRecord.selected == true){
						hasDeleted = true;
						// Makes the reload's query result replace the list instead of appending to
						// it.
						needReload = true ;
						deleteCallRecord(callRecord);
					}
				}
				if (hasDeleted) {
					ToastHelper.makeToast(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
				}
				// The delete bar is only shown in delete mode, so this leaves the mode and
				// restores the normal bar rather than closing the activity.
				onBackPressed();
			}
		});
		
		listView.setOnItemSelectedListener(itemSelectedListener);
		listView.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false ;
				// One press sends a down and an up event: only the down dials.
				if (keyCode == KeyEvent.KEYCODE_CALL && event.getAction() == KeyEvent.ACTION_DOWN) {
					// Uses the focused row tracked by itemSelectedListener, not a touched row.
					String number = callRecords.get(selectedPosition).getNumber() ;
					//打电话
					CallSmsDispatcher.dialWithSimChoice(PhoneListActivity.this, number, false);
					ret = true ;
				}
				return ret;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			/** 滑动状态的监听 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚动到底则去加载更多的通话记录
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
					//加1渲染当前页的数据，同时页码加1
					pageIndex += 1 ;
					//页码从0起，到了总的页数则已经加载了所有的通话记录
			        if (pageIndex >= pageCount) {
			        	// pageIndex has already been incremented and stays past the last page, so
			        	// each later bottom scroll shows this toast again; with pageCount 3, the
			        	// third bottom scroll reaches index 3 and ends here.
			        	ToastHelper.makeToast(context, "已加载全部", Toast.LENGTH_SHORT).show();
			        	return ;
			        }
			        // Same columns as the first-page query in reloadCallLog; onQueryComplete reads
			        // each column by name.
			        String[] projection = new String[] {CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
			                CallLog.Calls.NEW, CallLog.Calls.CACHED_NAME, CallLog.Calls._ID};
			        // The paging clause is carried in the sort order string: with pageSize 20 and
			        // pageIndex 2 it reads LIMIT 20 OFFSET 40, which gives the 41st to 60th rows
			        // in default order.
			        String order =  CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT " + pageSize + " OFFSET " + pageIndex*pageSize ;
			        AppLogger.debug("devtag", order);
			        needReload = false ;
			        // Token and cookie are unused; the rows arrive in
			        // CallLogQueryHandler.onQueryComplete.
			        queryHandler.startQuery(0, null, callLogUri, projection, null, null, order);
				}
			}
		});
	}
	
    private void findViews() {
        deleteLayout = findViewById(R.id.layout_delete_conv);
        dialLayout    = findViewById(R.id.layout_dial);
        listView = (ListView) findViewById(R.id.listview) ;
        menuView = findViewById(R.id.image_topbar_menu) ;
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        // Resets the static flag so a new instance starts in normal mode even if an earlier one
        // was left in delete mode.
        isDeleteMode = false ;
    }
    
    /**
     * Only one of the dial and delete bars is visible and focusable at a time, so key focus cannot
     * land on the hidden one. The menu becomes INVISIBLE and keeps its space in the top bar. Both
     * branches redraw the rows for the new mode.
     */
    private void updateDeleteMode(){
    	if (isDeleteMode) {
    		dialLayout.setVisibility(View.GONE);
    		dialLayout.setFocusable(false);
    		
    		deleteLayout.setVisibility(View.VISIBLE);
    		deleteLayout.setFocusable(true);
    		menuView.setVisibility(View.INVISIBLE);
    		
    		refreshAdapter();
    	} else {
    		dialLayout.setVisibility(View.VISIBLE);
    		dialLayout.setFocusable(true);
    		
    		deleteLayout.setVisibility(View.GONE);
    		deleteLayout.setFocusable(false);
    		menuView.setVisibility(View.VISIBLE);
    		
    		refreshAdapter();
       }
    }
    
    /**
     * Called from initialize and on every observer change. It swaps in an empty list and adapter,
     * then fills them asynchronously starting from page 0, which drops any pages loaded by
     * scrolling.
     */
    private void reloadCallLog() {
    	progressBar.setVisibility(View.VISIBLE);
    	//	实例化一个存放通话记录对象的集合
        callRecords = new ArrayList<CallRecord>();
        AppLogger.debug("通话记录数量" + callRecords.size());
      //盛放类型为 通话记录类  的 适配器
        showList(callRecords);
        //获取通话记录表中的数据集
        Cursor cursor = getContentResolver().query(callLogUri, null, null,
                null, null);
        // This full query is used only for its row count; a null cursor leaves totalCount and
        // pageCount as they were.
        if (cursor != null) {
        	// Example: 45 rows with pageSize 20 give 45/20 = 2, plus 1 for the remainder 5, so 3
        	// pages; 40 rows give exactly 2, and 0 rows give 0.
        	totalCount = cursor.getCount() ;
        	//总页数的计算式子，共享数量除以每页 的条数 如不能整除再加1
        	pageCount = totalCount/pageSize + ((totalCount% pageSize > 0) ? 1 : 0) ;
        }
        if (cursor != null) {
        	cursor.close();
        }
        
        // Cancelling the missed-call notification and marking rows read both use the provider
        // synchronously, so they run off the UI thread. The page query starts only after both
        // finish, so the rows it loads already have NEW set to 0.
        new Thread() {
        	public void run() {
        		
        		TelephonyHelper.cancelMissedCalls(getApplicationContext()) ;

        		markCallsAsRead() ;
        		
        		//构建一个查询语句
		        String[] projection = new String[] {CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
		                CallLog.Calls.NEW, CallLog.Calls.CACHED_NAME, CallLog.Calls._ID};
		        // Paging is reset here so that every reload restarts from the first page.
		        pageIndex = 0 ;
		        String order =  CallLog.Calls.DEFAULT_SORT_ORDER + " LIMIT " + pageSize + " OFFSET " + pageIndex*pageSize ;
		        queryHandler.startQuery(0, null, callLogUri, projection, null, null, order);
        	}
        }.start() ;
		
	}
    
	// 格式化出话时间
	public static String formatCallTime(long time) {
		// Picks a format by comparing calendar fields of the call time with now. An earlier year
		// goes to formatFullDate, another month or another day of this month gives MM-dd, and the
		// same day gives HH:mm. Example: a call from today at 09:05 yields 09:05, and one from
		// yesterday yields its month and day.
		Calendar now = Calendar.getInstance();
		Calendar thatday = Calendar.getInstance();
		now.setTimeInMillis(now());
		thatday.setTimeInMillis(time);
		
		// A time in a later year gives a negative offset, which skips this branch and falls
		// through to the month and day checks.
		int yearOffset = now.get(Calendar.YEAR) - thatday.get(Calendar.YEAR);
		if (yearOffset > 0) {
			return formatFullDate(time);
		}
		
		int monthOffset = now.get(Calendar.MONTH) - thatday.get(Calendar.MONTH);
		if (monthOffset != 0) {
			return formatMonthDay(time);
		}
		
		int dayOffset = now.get(Calendar.DAY_OF_MONTH) - thatday.get(Calendar.DAY_OF_MONTH);
		
		if (dayOffset == 0) {
			return formatTime(time);
		}
		
		return formatMonthDay(time);
	}
	
	private static long now() {
		return System.currentTimeMillis();
	}
	
	private static String formatFullDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		return format.format(time);
	}
	
	private static String formatMonthDay(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		return format.format(time);
	}
    
	private static String formatTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(time);
	}
	
	/**
	 * Installs a new adapter over the given list and hides the progress bar at once, before any
	 * rows have loaded.
	 */
	private void showList(List<CallRecord> callRecords){
		adapter = new PhoneRecordAdapter(this, callRecords);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(this);
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
    
    /** 删除该通话记录 */
	private void deleteCallRecord(CallRecord record){
		// Matches only the row with this record's _ID. CallLogQueryHandler does not override the
		// delete callback, so the list changes only through the observer reload.
		String where = CallLog.Calls._ID + " = '" + record.getId() + "'";
        AppLogger.debug("删除联系人==" + where);
		queryHandler.startDelete(0, null, callLogUri, where, null);
	}
	
	/**
	 * Asynchronously sets NEW to 0 for this one row; the change reaches the list through the call
	 * log observer.
	 */
	private void markAsRead(CallRecord record) {
		String where = CallLog.Calls._ID + " = '" + record.getId() + "'" ;
		ContentValues values = new ContentValues(1) ;
		values.put(CallLog.Calls.NEW, "0") ;
		queryHandler.startUpdate(0, null, callLogUri, values, where, null);
	}
	
	/** 删除所有通话记录 */
	private void deleteAllRecords(){
		// A null selection deletes every call log row, not just the loaded pages.
		queryHandler.startDelete(0, null, callLogUri, null, null);
	}

	/**
	 * Only sets the flag; callers follow it with updateDeleteMode to refresh the views.
	 */
	public static void setDeleteMode(boolean _isDeleteMode){
		isDeleteMode = _isDeleteMode;
	}
	
	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged () ;
		}
	}
	
	/**
	 * Back always clears hasDeleted; in delete mode it only leaves the mode, otherwise the
	 * activity closes as usual.
	 */
	@Override public void onBackPressed() {
            hasDeleted = false;
			if (isDeleteMode) {
				setDeleteMode(false);
				updateDeleteMode();
			} else {
				super.onBackPressed();
			}
    }

	public void showDeleteAllDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this, R.layout.dialog_delete_all, R.style.Theme_dialog);
		dialog.show();
		
		Button btn_sure = (Button) dialog.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		
		btn_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The toast depends only on whether any records are loaded, and it shows before
				// the asynchronous delete has finished.
				if (callRecords.size() != 0) {
					ToastHelper.makeToast(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
				}
				deleteAllRecords();
				dialog.dismiss();
			}
		});
		
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In delete mode BACK is consumed here and routed to onBackPressed, so it leaves the mode
		// instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && isDeleteMode) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In delete mode a tap only toggles the row's selection. Otherwise it marks the record
		// read, opens the contact actions for its number and speaks the name that its row shows.
		if (isDeleteMode) {
			CallRecord callRecord = callRecords.get(position);
			if(callRecord.selected == true){
				callRecord.selected = false;
			} else {
				callRecord.selected = true;
			}
			refreshAdapter() ;
		} else {
			TextView name = (TextView) view.findViewById(R.id.text_record_name) ;
			startContactAction(position) ;
			SpeechManager.getInstance(getBaseContext()).speak(name.getText().toString());
		}
	}

	/**
	 * Marks the record read first, then opens ContactsActionActivity with the number in the
	 * "number" extra.
	 */
	private void startContactAction(int position) {
		Intent intent = new Intent(this, ContactsActionActivity.class);
		CallRecord record = callRecords.get(position) ;
		markAsRead(record) ;
		intent.putExtra("number", record.getNumber());
		startActivity(intent);
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		if (optionsDialog != null) {
			optionsDialog.dismiss() ;
			optionsDialog = null ;
		}
        // Removes the two observers registered in initialize, so later log changes no longer start
        // reloads for this activity.
        getContentResolver().unregisterContentObserver(callObserver);
        getContentResolver().unregisterContentObserver(contactObserver);
	}
	
	@Override protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Any change under the watched URI reloads the whole log from page 0; selfChange is not
	 * checked.
	 */
	class CallLogObserver extends ContentObserver {

	    public CallLogObserver(Handler handler) {
	      super(handler);
	    }

	    @Override public void onChange(boolean selfChange) {
	      super.onChange(selfChange);
	      needReload = true ;
	      reloadCallLog() ;
	      // Notifies the new adapter that reloadCallLog just installed; it is still empty until
	      // the query completes.
	      refreshAdapter() ;
	    }
	}
	
	/**
	 * Receives every page query. Delete and update completions go to the base class callbacks,
	 * which are not overridden here.
	 */
	private class CallLogQueryHandler extends AsyncQueryHandler {

		public CallLogQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// A null cursor leaves the list unchanged.
			if (cursor != null) {
				cursor.moveToFirst();
				// Scroll queries clear needReload, so their rows are appended; after a delete or
				// an observer change the list is emptied first.
				if (needReload) {
					callRecords.clear();
				}
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					// 2.日期
					long _date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
					// 1. 电话号码
					String _number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
					// 3. 呼叫类型
					int _type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));
					
					int _new = cursor.getInt(cursor.getColumnIndex(Calls.NEW)) ;
					String _name = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME)) ;
					int _id =  cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
					
					CallRecord callRecord = new CallRecord() ;
					callRecord.setId(_id);
					callRecord.setNumber(_number) ;
					callRecord.setName(_name) ;
					// Looks up the contact for each row on the UI thread, inside this callback.
					callRecord.setContact(ContactsManager.getInstance(context).findContactByPhoneWithPhoto(_number, false)) ;
					callRecord.setType(_type) ;
					// newFlag stays at its default 0 unless the call is missed and still new.
					if (_type == MISSED_CALL_TYPE && _new == 1) {
						callRecord.setNewFlag(1) ;
					}
					// The date is formatted once, at load time, so a same-day HH:mm label stays
					// unchanged until the next reload.
					callRecord.setDate(formatCallTime(_date)) ;
					callRecords.add(callRecord) ;
				}
				adapter.notifyDataSetChanged() ;
				cursor.close();
			}
			super.onQueryComplete(token, cookie, cursor);
		}
	}
}
