/*
 * Manages emergency contacts: at most one call contact and up to five SMS contacts, plus an SMS
 * template. The stored contacts are read from SOSNumberDao on a worker thread, and MSG_LOADED then
 * refreshes the views on the main thread. A contact is added by picking one of two activities from
 * a bottom dialog; onActivityResult turns the returned name and number into a ContactBean and
 * writes it to the DAO. The hasCallNumber and smsCount limits live in preferences, so each add and
 * delete updates them along with the DAO.
 */
package com.evvivex.elnevex.sos;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsEditActivity;
import com.evvivex.elnevex.contacts.ContactsSearchActivityNew;
import com.evvivex.elnevex.util.PreferenceUtil;
import com.evvivex.elnevex.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class SOSAddPersonActivity extends Activity {
	private ClickListener clickListener;
	private Button btn_newCall;
	private SOSNumberDao numberDao;
	private Dialog dialog;
	private Button btn_newMsg;
	private Button btn_msgTemplate;
	private ListView listView;
	private TextView et_add;
	private List<ContactBean> contacts = new ArrayList<ContactBean>();
	private ContactAdapter contactAdapter;
	/**
	 * The request code also sets the new contact's mode: REQUEST_CALL gives mode 1, and any other
	 * code gives mode 0 (SMS).
	 */
	private int REQUEST_CALL = 110;
	private int REQUEST_SMS = 120;
	private ImageView backButton;
	private boolean hasCallNumber;
	private int smsCount;
	protected static final int MSG_LOADED = 2;
	protected static final int MSG_LOADING = 1;

	/**
	 * Created during construction on the main thread, so it runs there. The loader thread,
	 * onActivityResult and the delete buttons all send MSG_LOADED here to refresh the views.
	 */
	private Handler myHandler = new Handler() {
		@TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOADED:
					// The call button turns grey once a call contact exists; otherwise the
					// selector drawable is set back.
					if (hasCallNumber) {
						btn_newCall .setBackgroundColor(SOSAddPersonActivity.this.getResources()
								.getColor(R.color.cal_gray));
					} else {
						Resources resource = SOSAddPersonActivity.this.getResources();
						Drawable drawable = resource.getDrawable(R.drawable.button_addcity_selector);
						btn_newCall.setBackground(drawable);
					}
					// With no contacts, the explanation text replaces the list.
					if (contacts.isEmpty()) {
						et_add.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.VISIBLE);
						et_add.setVisibility(View.GONE);
						contactAdapter.notifyDataSetChanged();
					}
					break;

			}
		}
	};

	/**
	 * Order matters: initViews creates numberDao, the adapter and clickListener, which
	 * loadContacts and bindListeners use.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		loadContacts();
		bindListeners();
	}

	private void bindListeners() {
		backButton.setOnClickListener(clickListener);
		btn_newCall.setOnClickListener(clickListener);
		btn_newMsg.setOnClickListener(clickListener);
		btn_msgTemplate.setOnClickListener(clickListener);
	}

	private void loadContacts() {
		new Thread(){
			public void run() {
				myHandler.obtainMessage(MSG_LOADING).sendToTarget();
				// Replaces the list object as a whole; the adapter reads the field each time, so
				// it sees the new list.
				contacts = numberDao.queryContacts();
				myHandler.obtainMessage(MSG_LOADED).sendToTarget();
			}
		}.start();
	}

	private void initViews() {
		setContentView(R.layout.activity_sos_add_person);
		backButton= (ImageView) findViewById(R.id.iv_back_sos);
		btn_newCall = (Button) findViewById(R.id.btn_new_call);
		btn_newMsg = (Button) findViewById(R.id.btn_new_msg);
		btn_msgTemplate = (Button) findViewById(R.id.btn_msg_template);
		listView = (ListView) findViewById(R.id.lv_person);
		et_add = (TextView) findViewById(R.id.tv_sos_add);
		et_add.setText("" +
				"开启此功能后，在您需要时能尽快联系到您预设的人。" +
				"\n" +
				"(紧急电话联系人仅限1个，短信紧急联系人至多5个)" +
				"");
		// The limits come from preferences, not from counting DAO rows, so every add and delete
		// must keep these keys in step with the DAO.
		hasCallNumber = PreferenceUtil.getBoolean(getApplicationContext(), "hascallnumber", false);
		smsCount = PreferenceUtil.getInt(getApplicationContext(),"smsitemcount",0);
		contactAdapter = new ContactAdapter();
		listView.setAdapter(contactAdapter);
		numberDao = new SOSNumberDao(this);
		clickListener = new ClickListener();
	}

	private class ClickListener implements OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_new_call:
					if (hasCallNumber) {
						ToastHelper.makeToast(getApplicationContext(), "已经有电话联系人", Toast.LENGTH_SHORT)
						.show();
					} else {
						showAddDialog(REQUEST_CALL);
					}
					break;
				case R.id.btn_new_msg:
					// Counts 0 to 4 let one more contact be added, so the limit is five; at a
					// count of 5 only the toast appears.
					if (smsCount > 4) {
						ToastHelper.makeToast(getApplicationContext(), "已经有五个短信联系人", Toast.LENGTH_SHORT)
						.show();
					} else {
						showAddDialog(REQUEST_SMS);
					}
					break;
				case R.id.btn_msg_template:
					showTemplateDialog();
					break;
				case R.id.iv_back_sos:
					finish();
					break;
			}
		}
	}

	private Dialog templateDialog;

	/**
	 * Opens a bottom dialog filled with the saved "smstemplate" text, with the cursor after its
	 * trimmed length. Save stores the trimmed text.
	 */
	private void showTemplateDialog() {
		templateDialog = new Dialog(SOSAddPersonActivity.this,
				R.style.Theme_Light_Dialog);
		View rootView = LayoutInflater.from(SOSAddPersonActivity.this).inflate(
				R.layout.dialog_sos_edit_msg, null);
		Window window = templateDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogStyle);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(attributes);
		templateDialog.setContentView(rootView);
		Button btn_dialog_save = (Button) rootView
				.findViewById(R.id.dialog_btn_save);
		final EditText msgEdit = (EditText) rootView.findViewById(R.id.dialog_et_msg);
		String msg = PreferenceUtil.getString(getApplicationContext(), "smstemplate", null);
		if (!TextUtils.isEmpty(msg)) {
			msgEdit.setText(msg);
		}
		msgEdit.setSelection(msgEdit.getText().toString().trim().length());
		btn_dialog_save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PreferenceUtil.setString(getApplicationContext(), "smstemplate", msgEdit.getText().toString().trim());
				templateDialog.dismiss();
			}
		});

		templateDialog.show();
	}

	/**
	 * Passes requestCode on to whichever activity is started, so onActivityResult knows whether
	 * the pick was for a call or an SMS contact.
	 */
	private void showAddDialog(final int requestCode) {
		dialog = new Dialog(SOSAddPersonActivity.this,
				R.style.Theme_Light_Dialog);
		View rootView = LayoutInflater.from(SOSAddPersonActivity.this).inflate(
				R.layout.dialog_sos_bottom, null);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogStyle);
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
		attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(attributes);
		dialog.setContentView(rootView);
		final Button btn_dialog_new = (Button) rootView
				.findViewById(R.id.btn_dialog_new);
		final Button btn_dialog_add = (Button) rootView
				.findViewById(R.id.btn_dialog_add);

		OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				if (v == btn_dialog_new) {
					Intent intent = new Intent(SOSAddPersonActivity.this,
							ContactsEditActivity.class);
					intent.putExtra("sos", 2);
					startActivityForResult(intent, requestCode);

				} else if (v == btn_dialog_add) {
					Intent intent = new Intent(SOSAddPersonActivity.this,
							ContactsSearchActivityNew.class);
					intent.putExtra("sos", 1);
					startActivityForResult(intent, requestCode);
				}

			}
		};

		btn_dialog_add.setOnClickListener(clickListener);

		btn_dialog_new.setOnClickListener(clickListener);
		dialog.show();
	}

	/**
	 * Null data leaves everything as it was, apart from dismissing the dialog. When the returned
	 * name is empty, the number is used as the name.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		dialog.dismiss();
		ContactBean bean;
		if (data != null) {
			et_add.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			bean = new ContactBean();
			if (TextUtils.isEmpty(data.getStringExtra("name"))) {
				bean.setName(data.getStringExtra("number"));
			} else {
				bean.setName(data.getStringExtra("name"));
			}
			bean.setPhone(data.getStringExtra("number"));
			// No duplicate check is made here; only the hasCallNumber guard on the button limits
			// call contacts to one.
			if (requestCode == REQUEST_CALL) {
				bean.setMode(1);
				hasCallNumber = true;
				PreferenceUtil.setBoolean(getApplicationContext(), "hascallnumber", true);
				PreferenceUtil.setString(getApplicationContext(), "callnumber",bean.getPhone());
			}else {
				bean.setMode(0);
				List<String> phoneNumbers = numberDao.queryPhoneNumbers();
				// An SMS number already in the DAO is rejected before anything is stored or
				// counted.
				if (phoneNumbers.contains(data.getStringExtra("number"))) {
					ToastHelper.makeToast(getApplicationContext(), "已有该短信联系人", Toast.LENGTH_SHORT).show();
					return;
				} else {
					smsCount++;
					PreferenceUtil.setInt(getApplicationContext(),"smsitemcount",smsCount);
				}
			}
			// Writes to the DAO, appends to the in-memory list and then refreshes through the
			// handler, the same path as the initial load.
			numberDao.insert(bean);
			contacts.add(bean);
			myHandler.obtainMessage(MSG_LOADED).sendToTarget();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Reads the activity's contacts field directly, so it follows the list that loadContacts puts
	 * in place.
	 */
	private class ContactAdapter extends BaseAdapter {

		public int getCount() {
			return contacts.size();
		}

		public Object getItem(int position) {
			if (contacts != null) {
				return contacts.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.item_sos_lv, null);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.tv_item_contact_name);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.iv_item_contact_phone);
				holder.button = (Button) convertView
						.findViewById(R.id.btn_item_contact_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ContactBean contact = (ContactBean) getItem(position);
			holder.textView.setText(contact.getName());
			// Mode 0 shows the SMS icon; any other mode shows the call icon.
			if (contact.getMode() == 0) {
				holder.imageView.setImageResource(R.drawable.duanxin);
			} else {
				holder.imageView.setImageResource(R.drawable.dianhua);
			}
			// Deleting a call contact clears its flag and stored number, while deleting an SMS
			// contact lowers smsCount. Either way the entry is removed from the list and from the
			// DAO by phone and mode, and the views are then refreshed.
			holder.button.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
						if (contact.getMode() == 1) {
							hasCallNumber = false;
							PreferenceUtil.setBoolean(getApplicationContext(), "hascallnumber", false);
							PreferenceUtil.setString(getApplicationContext(), "callnumber", null);
							contacts.remove(contact);
							numberDao.deleteNumber(contact.getPhone(), 1);
						}else{
							smsCount--;
							PreferenceUtil.setInt(getApplicationContext(), "smsitemcount", smsCount);
							contacts.remove(contact);
							numberDao.deleteNumber(contact.getPhone(), 0);
					}
					myHandler.obtainMessage(MSG_LOADED).sendToTarget();
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView textView;
		ImageView imageView;
		Button button;
	}
}
