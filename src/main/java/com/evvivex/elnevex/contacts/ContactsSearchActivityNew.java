/*
 * Contact picker screen that lists phone contacts under letter header rows, with a search box and
 * a touchable A–Z# index bar. onCreate queries the contacts, and setContacts passes them through
 * buildSortedList and shows them in ContactsAdapter. currentList keeps that full list while
 * filterContacts swaps in filtered rows. letterPositions maps sort keys to row positions for the
 * index bar, which is built on first window focus because it needs the measured bar height.
 * Tapping a contact row returns it, binds it to a workspace shortcut, or opens
 * ContactsActionActivity, depending on the launching intent's extras.
 */
package com.evvivex.elnevex.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.LauncherApplication;
import com.evvivex.elnevex.provider.ProviderUris;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.RecordManager;
import com.evvivex.elnevex.record.ContactsShortcutAction;
import com.evvivex.elnevex.record.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsSearchActivityNew extends Activity {
    /**
     * There are 27 labels, one per bar cell; touch y divided by indexItemHeight indexes this
     * array, and "#" comes last like the symbol section.
     */
    private String[] indexLetters = new String[] { "A", "B", "C", "D", "E",
            "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
    private ListView listView;
    private ContactsAdapter adapter;
    private LinearLayout indexLayout;
    private TextView letterHint;
    private List<ContactsItem> currentList;
    private HashMap<String, Integer> letterPositions;
    private int indexItemHeight;
    private ContentResolver resolver;
    private EditText searchEdit;
    private ContactsManager contactsSource;

    private List<ContactsItem> allContacts = new ArrayList<ContactsItem>();

    /**
     * The last column is read as the photo id. The raw "sort_key" column is also the query's sort
     * order.
     */
    private static final String[] PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            "phonetic_name",
            "sort_key",
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID };

    private boolean initialized = false;
    private boolean needAddToWorkspace = false;
    private Intent intent;

    private int[] cellInfo;
    private int sosMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        intent = getIntent();
        // An extra value of 1 makes a tap return the contact to the caller instead of acting on
        // it.
        sosMode = intent.getIntExtra("sos", 0);
        setContentView(R.layout.contacts_search_new);
        resolver = getContentResolver();
        indexLayout = (LinearLayout) findViewById(R.id.layout);
        indexLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        listView = (ListView) findViewById(R.id.listView);
        letterHint = (TextView) findViewById(R.id.tv);
        searchEdit = (EditText) findViewById(R.id.edit);
        letterHint.setVisibility(View.GONE);

        Intent intent = getIntent();
        needAddToWorkspace = intent.getBooleanExtra("need_add_to_workspace",
                false);
        // When present, the array is read at indices 0, 1, 2 and 4 on a tap, so it needs at least
        // five elements.
        cellInfo = intent.getIntArrayExtra("cell_info");

        // This must run before any text change, because filterContacts reads currentList and
        // adapter, which setContacts sets.
        loadContacts();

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

    }

    /**
     * Queries phone rows ordered by sort_key. A contact with several numbers gives several items.
     * The photo id field is filled from the PHOTO_ID column, and a non-null value
     * triggers a photo load by raw contact id. An empty or null cursor still reaches setContacts
     * with an empty list.
     */
    private void loadContacts() {
        // This local list shadows the field; setContacts later assigns the field.
        List<ContactsItem> allContacts = new ArrayList<ContactsItem>();
        Cursor nameCursor = this.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PROJECTION, null, null,
                "sort_key ASC");

        if (nameCursor != null && nameCursor.getCount() > 0) {
            String tempName, tempNumber, tempContactid, tempPhotoId;
            while (nameCursor.moveToNext()) {
                tempName = nameCursor
                        .getString(nameCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                tempNumber = nameCursor
                        .getString(nameCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                tempContactid = nameCursor
                        .getString(nameCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                tempPhotoId = nameCursor
                        .getString(nameCursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));

                ContactsItem item = new ContactsItem();
                item.setName(tempName);
                item.setPhone(tempNumber);
                item.setContactId(tempContactid);
                item.setPhotoId(tempPhotoId);
                // Each photo is decoded synchronously here, using the raw contact id read above; a
                // null return leaves the avatar null.
                if (tempPhotoId != null) {
                    item.setAvatar(loadPhoto(Integer.parseInt(item.getContactId())));
                }
                allContacts.add(item);
            }
        }

        if (nameCursor != null) {
            nameCursor.close();
        }

        // 获取排序后的联系人列表
        setContacts(allContacts);
    }

    /**
     * Opens RawContacts/<id>/display-photo. Returns null when there is no photo, when decoding
     * fails, or on OutOfMemoryError, so callers must accept a null avatar.
     */
    private Bitmap loadPhoto(int contactId) {
        Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                contactId);
        uri = uri.buildUpon()
                .appendEncodedPath("display-photo").build();
        // The stream is closed by try-with-resources; a missing photo raises FileNotFoundException
        // and yields null.
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void filterContacts(String input) {
        List<ContactsItem> filterList;
        // Empty input restores the full sorted list with its headers.
        if (TextUtils.isEmpty(input)) {
            filterList = currentList;
        } else {
            filterList = new ArrayList<ContactsItem>();
            filterList.clear();
            // Header rows have no name and are skipped, so only contacts are matched and
            // buildSortedList makes fresh headers for them.
            for (ContactsItem item : currentList) {
                String name = item.getName();
                if (name == null) {
                    continue;
                }
                // The name match is case-sensitive, while the pinyin sort-name prefix match
                // ignores case. A null phone becomes "null" in the third test.
                if (name.indexOf(input.toString()) != -1
                        || item.getSortName()
                                .toLowerCase()
                                .startsWith(input.toString().toLowerCase())
                        || (item.getPhone() + "").startsWith(input)) {
                    filterList.add(item);
                }
            }
            filterList = buildSortedList(filterList);
        }
        // The index bar scrolls the rows shown, so its letters' positions follow them.
        letterPositions = new HashMap<String, Integer>();
        for (int j = 0; j < filterList.size(); j++) {
            // Each row's sort name is a key, and later rows overwrite earlier ones. Header rows
            // give the single-letter keys the index bar looks up.
            letterPositions.put(filterList.get(j).getSortName(), j);
        }

        adapter.setItems(filterList);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Measured height is only known after layout. For example, a 540 px bar gives 540 / 27 =
        // 20 px per letter, and the guard builds the bar only once.
        if (!initialized) {
            indexItemHeight = indexLayout.getMeasuredHeight()
                    / indexLetters.length;
            buildIndexBar();
            initialized = true;
        }
    }

    /**
     * Builds rows in three steps. One header item per distinct first initial from
     * PinyinUtil.getInitials, skipping "#". Each contact's sort name becomes its full pinyin, and
     * the contact is split by whether that pinyin holds any ASCII letter. Headers and letter
     * contacts are then sorted together by ContactsItem's own ordering, followed by a "#" header
     * and the letter-free contacts. Headers have no phone, which ContactsAdapter uses to draw
     * them. The contacts passed in are changed in place.
     */
    public List<ContactsItem> buildSortedList(List<ContactsItem> mlist) {

        List<String> chaList = new ArrayList<String>();
        List<ContactsItem> chaItemList = new ArrayList<ContactsItem>();
        Boolean hasSymbol = false;

        for (ContactsItem nn : mlist) {
            final String str = PinyinUtil.getInitials(nn.getName());
            String ch = str.substring(0, 1);
            ContactsItem tempItem = new ContactsItem();
            tempItem.setSortName(ch);
            AppLogger.info("lihua", "ch : " + ch + "\n");
            if (ch.equals("#")) {
                hasSymbol = true;
            } else {
                if (-1 == chaList.indexOf(ch)) {

                    chaItemList.add(tempItem);
                    chaList.add(ch);
                }
            }
        }

        List<ContactsItem> regItemList = new ArrayList<ContactsItem>();// 存放26个字母
                                                                       // 的
                                                                       // ContactItem
        List<ContactsItem> allItemList = new ArrayList<ContactsItem>();
        List<ContactsItem> symbolList = new ArrayList<ContactsItem>();// 符号
                                                                      // # 放在currentList最后面

        if (hasSymbol) { // 如果有# 号打头的联系人，单独放在一个ContactItem 里
            ContactsItem symbolItem = new ContactsItem();
            symbolItem.setSortName("#");
            symbolList.add(symbolItem);
        }

        for (int i = 0; i < mlist.size(); i++) {
            final String str = PinyinUtil.getPinyin(mlist.get(i).getName().toString());

            mlist.get(i).setSortName(str);

            mlist.get(i).setName(mlist.get(i).getName());

            // matches() needs the whole string to be letter-free: "123" is a symbol entry, while
            // "1a" is not.
            Matcher m = Pattern.compile("^[^a-zA-Z]*").matcher(str);// 不含字母
            if (m.matches()) {
                symbolList.add(mlist.get(i));
            } else {
                regItemList.add(mlist.get(i));// 字母
            }
        }

        for (ContactsItem chaItem : chaItemList) {
            AppLogger.info("lihua", "Set 里的数据 : " + chaItem.getSortName());
            allItemList.add(chaItem);

        }

        allItemList.addAll(regItemList); // 将字母放到后面

        // 对 allItemList 进行排序
        Object strs[] = allItemList.toArray();
        // Arrays.sort on Object[] uses natural ordering, so ContactsItem must be Comparable or
        // this throws ClassCastException.
        Arrays.sort(strs); // 排序

        allItemList.clear();

        for (int i = 0; i < strs.length; i++) {
            ContactsItem temp = (ContactsItem) strs[i];

            allItemList.add(temp);
            AppLogger.info("lihua", "temp 里的数据 : " + temp.getSortName());
        }

        allItemList.addAll(symbolList);

        return allItemList;
    }

    /**
     * Adds one TextView per label at indexItemHeight each, so a touch y maps to a label by integer
     * division.
     */
    public void buildIndexBar() {
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, indexItemHeight);
        for (int i = 0; i < indexLetters.length; i++) {
            TextView tv = new TextView(this);
            tv.setLayoutParams(params);
            tv.setTextColor(Color.BLACK);
            tv.setText(indexLetters[i]);
            tv.setPadding(10, 3, 10, 3);
            indexLayout.addView(tv);
        }

        indexLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float y = event.getY();
                // For example, y = 95 with 20 px cells gives index 4, "E". A height of 0 makes y /
                // 0 infinite, the cast gives Integer.MAX_VALUE, and the range check skips it.
                int index = (int) (y / indexItemHeight);
                if (index > -1 && index < indexLetters.length) {// 防止越界
                    String key = indexLetters[index];
                    // The hint shows the touched letter even when no row has that key, and then
                    // the list does not scroll.
                    if (letterPositions.containsKey(key)) {
                        int pos = letterPositions.get(key);
                        if (listView.getHeaderViewsCount() > 0) {// 防止ListView有标题栏，本例中没有。
                            listView.setSelectionFromTop(pos
                                    + listView.getHeaderViewsCount(), 0);
                        } else {
                            listView.setSelectionFromTop(pos, 0);// 滑动到首字母对应的位置
                        }
                    }
                    letterHint.setVisibility(View.VISIBLE);
                    letterHint.setText(indexLetters[index]);
                }

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    indexLayout.setBackgroundColor(Color.parseColor("#454545"));
                    break;
                case MotionEvent.ACTION_UP:
                    indexLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                    letterHint.setVisibility(View.GONE);
                    break;
                }
                // Consuming every event keeps the move events coming while a finger slides along
                // the bar.
                return true;
            }
        });
    }

    /**
     * Header rows carry exactly one letter as their sort name, so the inner loop maps each letter
     * to the last row whose sort name equals it.
     */
    private void setContacts(List<ContactsItem> list) {
        allContacts = buildSortedList(list);
        letterPositions = new HashMap<String, Integer>();
        for (int i = 0; i < indexLetters.length; i++) {
            for (int j = 0; j < allContacts.size(); j++) {
                if (allContacts.get(j).getSortName().equals(indexLetters[i])) {
                    letterPositions.put(indexLetters[i], j);

                    AppLogger.info("lihua", "selector put : "
                            + indexLetters[i] + " i: " + j + "\n");
                }
            }
        }
        // currentList stays the full list, while filterContacts swaps the adapter's items and the
        // letters' positions.
        currentList = allContacts;
        // A new adapter is made on each call, replacing any previous one on the list.
        adapter = new ContactsAdapter(this, allContacts);
        listView.setAdapter(adapter);
    }

    /**
     * Rows with a null phone are letter headers, and every other row is a contact. Each getView
     * inflates a fresh view and holder, so convertView is never reused.
     */
    public class ContactsAdapter extends BaseAdapter {
        private List<ContactsItem> items;
        private Context context;
        private ViewHolder holder;

        public ContactsAdapter(Context _context, List<ContactsItem> _items) {
            this.context = _context;
            this.items = _items;
        }

        public void setItems(List<ContactsItem> list) {
            this.items = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Header rows are disabled, so the list treats them as not selectable.
         */
        public boolean isEnabled(int position) {
            if (items.get(position).getPhone() == null) {
                return false;
            }
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ContactsItem item = items.get(position);
            holder = new ViewHolder();
            if (item.getPhone() == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.index, null);
                holder.indexText = (TextView) convertView
                        .findViewById(R.id.indexTv);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item, null);
                holder.itemText = (TextView) convertView
                        .findViewById(R.id.itemTv);
            }

            if (item.getPhone() == null) {
                holder.indexText.setText(items.get(position).getSortName());
            } else {
                holder.itemText.setText(items.get(position).getName());
            }

            // itemText is set only for contact rows, so only they get a click listener.
            if (holder.itemText != null) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // sos mode returns result code 1 with the name and number and closes the
                        // screen.
                        if (sosMode == 1) {
                            intent = null;
                            Intent result = new Intent();
                            result.putExtra("name", item.getDisplayName());
                            result.putExtra("number", item.getPhone());
                            setResult(1, result);
                            finish();
                        } else if (needAddToWorkspace) {
                            // Add to workspace, when a cell is named
                            if (cellInfo != null) {
                                // The shortcut view is found with cellInfo[4], cellInfo[0] and
                                // cellInfo[1], in that order, and the contact is bound to it.
                                LauncherApplication
                                        .getInstance()
                                        .launcher
                                        .getWorkspace()
                                        .getShortcutView(cellInfo[4], cellInfo[0], cellInfo[1])
                                        .bindContact(item);
                            }
                            sendBroadcast(new Intent(
                                    "com.evvivex.elnevex.contacts.ContactsAddActivity.finish"));
                            if (cellInfo != null) {

                                // Two records are written for slot cellInfo[2], first with action
                                // 1 and then with action 0, before the name and number are
                                // inserted under that position.
                                recordShortcut(cellInfo[2], 1);
                                recordShortcut(cellInfo[2], 0);

                                ContentValues values = new ContentValues();
                                values.put("position", Integer.valueOf(cellInfo[2]));
                                values.put("name", item.getDisplayName());
                                values.put("number", item.getPhone());
                                AppLogger.info("jjtest",
                                        "put values to simDB : " + cellInfo[2]
                                                + "/" + item.getDisplayName() + "/"
                                                + item.getPhone());
                                AppLogger
                                        .info("jjtest",
                                                "insert result : "
                                                        + resolver.insert(
                                                                ProviderUris.DeskItemColumns.SIM_CONTENT_URI,
                                                                values));
                            }

                            finish();
                        } else {
                            // This local intent shadows the activity's intent field; the field is
                            // left unchanged in this branch.
                            Intent intent = new Intent(
                                    ContactsSearchActivityNew.this,
                                    ContactsActionActivity.class);
                            intent.putExtra("contacts_id", item.getContactId());
                            intent.putExtra("need_add_to_workspace",
                                    needAddToWorkspace);
                            startActivity(intent);
                        }
                    }

                    private void recordShortcut(int position, int action) {
                        // Each record carries the formatted current time and the record manager's
                        // user uid.
                        String time = DateUtil.getFormartTime();
                        RecordManager rm = RecordManager
                                .getInstance(getApplicationContext());
                        rm.doRecord(new ContactsShortcutAction(rm.getUserUid(),
                                cellInfo[2], time, action));
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView indexText;
            private TextView itemText;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume and pause is reported to the analytics agent so it can time the session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
