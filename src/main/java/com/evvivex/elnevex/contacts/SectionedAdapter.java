/*
 * Groups the manager's contacts into sections keyed by an uppercase first letter and shows one row
 * per section. Each row holds the key and the first characters of up to three names. The letter is
 * the first pinyin letter of the name's first character when the dictionary has one, or else that
 * character itself. rebuildSections rebuilds the list, the map and the sorted keys together, and
 * also writes the key into each contact's sort name.
 */
package com.evvivex.elnevex.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.AppLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SectionedAdapter extends BaseAdapter {
    private List<ContactsItem> contacts;
    private HashMap<String, List<ContactsItem>> sectionMap;
    private List<String> sectionKeys;

    private Context context;

    public SectionedAdapter(Context context) {
        this.context = context;
        contacts = new ArrayList<ContactsItem>();
        sectionKeys = new ArrayList<String>();
        sectionMap = new HashMap<String, List<ContactsItem>>();

        rebuildSections();
    }

    /**
     * Clears all three collections before refilling, so repeated calls never duplicate sections.
     * Empty names throw at substring(0, 1).
     */
    public void rebuildSections() {
        ContactsManager manager = ContactsManager.getInstance(context);
        contacts.clear();
        contacts.addAll(manager.getAllContacts());
        sectionKeys.clear();
        sectionMap.clear();
        for (int i = 0; i < contacts.size(); i++) {
            ContactsItem item = contacts.get(i);
            String firstChar = null;
            ArrayList<PinyinDictionary.PinyinEntry> dictResult = PinyinDictionary.getInstance().lookup(
                    item.getName().substring(0, 1));
            if (dictResult != null && dictResult.size() > 0) {
                firstChar = dictResult.get(0).pinyin.substring(0, 1);
            }
            if (firstChar == null) {
                firstChar = item.getName().substring(0, 1);
            }
            firstChar = firstChar.toUpperCase();
            // This overwrites the contact's sort name on the shared item objects, not on copies
            // made here.
            item.setSortName(firstChar);
            List<ContactsItem> list = sectionMap.get(firstChar);
            if (list == null) {
                list = new ArrayList<ContactsItem>();
                list.add(item);
                sectionMap.put(firstChar, list);
                AppLogger.debug("contacts", "new ArrayList for hashMap :" + firstChar + " value :" + item.getName());
            } else {
                list.add(item);
                AppLogger.debug("contacts", "value for hashMap :" + firstChar + "  value:" + item.getName());
            }
        }

        // String order compares UTF-16 code units, so "#" and digits sort before "A", and then "A"
        // through "Z" follow in order.
        sectionKeys.addAll(sectionMap.keySet());
        Collections.sort(sectionKeys);

        AppLogger.debug("contacts", "mapvalue:" + sectionMap);

        notifyDataSetChanged();
    }

    /**
     * The item is the section key string, not a contact.
     */
    @Override
    public Object getItem(int position) {
        return sectionKeys.get(position);
    }

    @Override
    public int getCount() {
        return sectionKeys.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.contacts_search_item, null);
        }

        bindSection(convertView, position);

        return convertView;
    }

    private void bindSection(View convertView, int position) {
        TextView tv = (TextView) convertView
                .findViewById(R.id.text_contact_name);
        TextView pinyinTv = (TextView) convertView
                .findViewById(R.id.pinyin_view);
        pinyinTv.setText(sectionKeys.get(position));
        tv.setText(buildSectionPreview(position));
        AppLogger.debug("contacts", "fillItem:" + position);
    }

    /**
     * The names "Amy", "Alan", "Ann" and "Abe" give "A A A ", one first character plus a space
     * each, stopping after the third.
     */
    private String buildSectionPreview(int position) {
        StringBuilder str = new StringBuilder();
        String key = sectionKeys.get(position);
        List<ContactsItem> list = sectionMap.get(key);
        AppLogger.debug("contacts", "listSize :" + list.size()+" for key:"+key);
        for (int i = 0; i < list.size(); i++) {
            AppLogger.debug("contacts", "getItemText: " + position +" ," + list.get(i).getName());
            str.append(list.get(i).getName().charAt(0));
            str.append(" ");
            // Just add first three
            if (i >= 2) {
                break;
            }
        }

        return str.toString();
    }

}
