/*
 * Lets the user tick contacts for an SMS and returns the ticked ones. Contacts are loaded,
 * regrouped by sortContacts into Latin-letter keys sorted first and other keys after, and shown
 * through ContactAdapter. Contacts passed in under the "phone" extra start ticked, matched by
 * name. Typing in the search box refilters through filterContacts, which re-sorts the matches;
 * ticking in the adapter adds to or removes from selectedContacts, and the add button returns that
 * list with result code 1100.
 */
package com.evvivex.elnevex.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.contacts.ContactsManager;
import com.evvivex.elnevex.contacts.PinyinUtil;
import com.evvivex.elnevex.util.AppLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SMSContactsAddActivity extends Activity {

	private List<ContactEntry> contacts;
	private ListView listView;
	private Button addButton;
	private EditText searchEdit;
	private ArrayList<ContactEntry> selectedContacts;
	private ArrayList<ContactEntry> initialSelected;
	private ContactAdapter adapter;
	private LayoutInflater inflater;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smscontacts_add);
        contacts = ContactsManager.getInstance(this).getAllContactInfos();
        // Sorting also rewrites each contact's sort key and name, which the search and tick
        // matching later use.
        contacts = sortContacts(contacts);
        inflater = LayoutInflater.from(this);
        selectedContacts = new ArrayList<ContactEntry>();
        Intent intent = getIntent();
        // The unchecked cast holds only if the caller put a list of ContactEntry under "phone"; a
        // missing extra gives null.
        initialSelected = (ArrayList<ContactEntry>) intent.getSerializableExtra("phone");
        if (initialSelected != null && initialSelected.size() > 0) {
        	selectedContacts.addAll(initialSelected);
        }
        ContactEntry contact;
        // Ticks a contact when its name equals any preselected name, so two contacts sharing a
        // name are both ticked; entries with a null name are skipped.
        for(int i = 0;i < contacts.size(); i++) {
        	contact = contacts.get(i);
        	for (int j = 0; j < selectedContacts.size(); j++) {
        		if (contact.getName() == null) continue;
        		if (selectedContacts.get(j).getName() == null) continue;
        		if (contact.getName().equals(selectedContacts.get(j).getName())) {
        			contact.setChecked(true);
                }
        	}
        }
        
        listView = (ListView) findViewById(R.id.list);
        addButton = (Button) findViewById(R.id.btn_add);
        searchEdit = (EditText) findViewById(R.id.edit) ;
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
              filterContacts(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				AppLogger.debug(selectedContacts.size() + "大小");
				// The selection goes back under the same "phone" key it came in on, with result
				// code 1100 for the caller to test.
				intent.putExtra("phone", selectedContacts);
				setResult(1100,intent);
				finish();
			}
		});
        adapter = new ContactAdapter(contacts);
        listView.setAdapter(adapter);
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
    
    @Override
	protected void onDestroy() {
    	AppLogger.debug("页面销毁了");
    	super.onDestroy();
    }
    
    // 联系人搜索
 	private void filterContacts(String s) {
 		List<ContactEntry> sortContact = null;
 		List<ContactEntry> temp = new ArrayList<ContactEntry>();
 		AppLogger.error(s);
 		// An empty query restores the full sorted list, with the same entry objects, so ticks made
 		// while filtering remain.
 		if(TextUtils.isEmpty(s)) {
 			sortContact = contacts;
 		}
 		else {
 			temp.clear();
 			for(ContactEntry contact : contacts) {
 				String name = contact.getDisplayName();
 				if (name == null) continue;
 				// A contact matches on a name substring, a case-insensitive sort-key prefix or a
 				// number prefix; for example "zh" matches the key "zhangsan".
 				if(name.indexOf(s.toString()) != -1 ||
 						contact.getSortKey().toLowerCase().startsWith(s.toString().toLowerCase()) ||
 									(contact.getNumber() + "").startsWith(s)) {
 					temp.add(contact);
 				}
 			}
 			// The matches are sorted again, which may add a fresh "#" placeholder to the filtered
 			// list.
 			sortContact = sortContacts(temp);
 			
 		}
 		adapter.updateItems(sortContact);
	}
 	
 	// list的分组
    public List<ContactEntry> sortContacts(List<ContactEntry> contacts) {
        // The first pass only matters for whether any display name's first letter is "#", which
        // adds one placeholder entry.
        List<String> firstLetters = new ArrayList<String>();
        ContactsItem letterItem;
        boolean has= false;
        // 得到所有的首字母列表
        for (ContactEntry contact : contacts) {
            String ch = PinyinUtil.getFirstLetter(contact.getDisplayName()).substring(0, 1);
            letterItem= new ContactsItem();
            // 遍历list标识 每项的sortName是首字母
            letterItem.setSortName(ch);
            AppLogger.info("tester", "ch : " + ch + "\n");
            
            if(ch.equals("#")){
            	has = true;
            }else if (-1 == firstLetters.indexOf(ch)) {
            	firstLetters.add(ch);
            }
            	
        }
        List<ContactEntry> contactText = new ArrayList<ContactEntry>();
        List<ContactEntry> contactsNumber = new ArrayList<ContactEntry>();
        
        if(has){
        	// The placeholder has a sort key but no name, and heads the group of non-letter keys;
        	// the adapter shows it as a label with no tick.
        	ContactEntry contact=new ContactEntry();
        	contact.setSortKey("#");
        	contactsNumber.add(contact);
        }
        for (int i = 0; i < contacts.size(); i++) {

            // 取得每项表示的名字
            String name = contacts.get(i).getDisplayName();
            // 转成汉语拼音
            String sortKey = PinyinUtil.getPinyin(name.toString());
            // The name is overwritten with the display name, so later name comparisons use the
            // shown text.
            contacts.get(i).setSortKey(sortKey);
            contacts.get(i).setName(contacts.get(i).getDisplayName());
            
            // matches() must cover the whole key, so only keys with no Latin letter at all go to
            // the second group: "123" does, while "a1" and "1a" do not.
            if (sortKey.matches("^[^a-zA-Z]*")) {
                contactsNumber.add(contacts.get(i));
            } else {
                contactText.add(contacts.get(i));
            }
        }
        // 对单字母的字符进行排序
        List<ContactEntry> sortContact = new ArrayList<ContactEntry>();
        sortContact.addAll(contactText);
        Object[] temp = sortContact.toArray();
        // Arrays 底层是通过compareTo()方法比较的。
        Arrays.sort(temp);
        sortContact.clear();
        ContactEntry item;
        for (int i = 0; i < temp.length; i++) {
            item = (ContactEntry) temp[i];
            // 将排好序的结果添加到列表
            sortContact.add(item);
            AppLogger.info("tester", "temp 里的数据 : "+item.getSortKey());

        }
        // The non-letter group, placeholder first, goes after the sorted letters in its input
        // order, unsorted.
        sortContact.addAll(contactsNumber);
        return sortContact;
    }
    
    class ContactAdapter extends BaseAdapter {

    	private List<ContactEntry> items;
    	public ContactAdapter(List<ContactEntry> items) {
    		this.items = items;
    	}
    	
    	public void updateItems(List<ContactEntry> items) {
    		AppLogger.error("updateListView");
    		// The adapter keeps the given list itself, so ticks set on its entries are seen by
    		// every list sharing those objects.
    		this.items = items;
    		this.notifyDataSetChanged();
    	}
    	
    	
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int positon) {
			return items.get(positon);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			class ViewHolder {
				TextView nameView;
				ImageView selectView;
				RelativeLayout container;
			}
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; recycled rows reuse the
			// holder kept in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.sms_select_contacts, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.add_contact);
				holder.selectView = (ImageView) convertView.findViewById(R.id.image_select);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every call, because a recycled row still shows the previous item's tick.
			if (items.get(position).isChecked()) {
				holder.selectView.setSelected(true);
			} else {
				holder.selectView.setSelected(false);
			}
			// The "#" placeholder has only its sort key: it shows that and takes no tick.
			boolean placeholder = items.get(position).getDisplayName() == null;
			holder.nameView.setText(placeholder ? items.get(position).getSortKey() : items.get(position).getDisplayName());
			holder.container.setOnClickListener(placeholder ? null : new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ContactEntry temp;
					temp = items.get(position);
					if (items.get(position).isChecked()) {
						ContactEntry wantRemove;
						items.get(position).setChecked(false);
						for(int i = 0;i < selectedContacts.size(); i++){
							wantRemove = selectedContacts.get(i);
							// Removal compares contact id, number and name rather than identity,
							// because preselected entries came from the intent as separate
							// objects.
							if(TextUtils.equals(temp.getContactId(), wantRemove.getContactId()) &&
									TextUtils.equals(temp.getNumber(), wantRemove.getNumber()) &&
									TextUtils.equals(temp.getName(), wantRemove.getName())){
								selectedContacts.remove(wantRemove);
							}
						}
						AppLogger.debug(selectedContacts.size() + "删除大小");
					} else {
						items.get(position).setChecked(true);
						// The list's own object is added, so the returned entries carry the names
						// sortContacts wrote.
						selectedContacts.add(temp);
					}
					// Redraws the rows so the tick follows the changed checked flag.
					ContactAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

    }
}
