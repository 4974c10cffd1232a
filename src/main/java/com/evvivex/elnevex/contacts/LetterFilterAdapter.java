/*
 * Lists only the manager's contacts whose first letter equals the given letter. That letter comes
 * from the first pinyin entry for the name's first character, or the character itself when the
 * dictionary has no entry. The constructor runs filterByLetter once, and calling it again rebuilds
 * the list from the manager's current contacts.
 */
package com.evvivex.elnevex.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

import java.util.ArrayList;
import java.util.List;

public class LetterFilterAdapter extends BaseAdapter {
    private Context context;
    private List<ContactsItem> items;
    private String letter;

    public LetterFilterAdapter(Context context, String str) {
        this.context = context;
        items = new ArrayList<ContactsItem>();
        letter = str;
        filterByLetter();
    }

    /**
     * Each name must be non-null and non-empty, since substring(0, 1) throws on an empty string.
     */
    public void filterByLetter() {
        ContactsManager manager = ContactsManager.getInstance(context);
        items.clear();
        List<ContactsItem> allContacts = manager.getAllContacts();
        String firstChar;
        for (int i = 0; i < allContacts.size(); i++) {
            ContactsItem item = allContacts.get(i);
            firstChar = null;
            ArrayList<PinyinDictionary.PinyinEntry> dictResult = PinyinDictionary.getInstance().lookup(
                    item.getName().substring(0, 1));
            if (dictResult != null && dictResult.size() > 0) {
                firstChar = dictResult.get(0).pinyin.substring(0, 1);
            }
            if (firstChar == null) {
                firstChar = item.getName().substring(0, 1);
            }
            // After uppercasing, the name "bob" with no dictionary entry gives "B". The stored
            // letter is not uppercased, so it must already be uppercase to match.
            firstChar = firstChar.toUpperCase();
            if (letter.equals(firstChar)) {
                items.add(item);
            }
        }
        // The list is cleared and refilled in place, so notifying is enough for the view to pick
        // up the new rows.
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views are reused as they are; bindItem overwrites the only field it sets.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.contacts_filter_item, null);
        }

        bindItem(convertView, position);

        return convertView;
    }

    private void bindItem(View convertView, int position) {
        TextView textView = (TextView) convertView
                .findViewById(R.id.text_contact_name);
        textView.setText(items.get(position).getName());
    }

}
