package com.evvivex.elnevex.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The tests' address book: contacts put into the host's provider, and what it holds. */
public final class Contacts {

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Adds a contact the way the app does; gives its raw contact id. */
	public static String add(String name, String number, Bitmap photo) {
		ContactsItem item = new ContactsItem();
		item.setName(name);
		item.setPhone(number);
		item.setAvatar(photo);
		return String.valueOf(ContactsManager.getInstance(app()).addContact(item));
	}

	/** "name number" of every phone row in the provider, in its sort order. */
	public static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		Cursor c = app().getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, Phone.SORT_KEY_PRIMARY);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + " " + c.getString(1));
		}
		c.close();
		return rows;
	}

	/** Lets the loader threads, photo tasks and the main looper finish their work. */
	public static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list's rows as the screen shows them, laid out afresh. */
	public static View row(ListView list, int position) {
		Shadows.shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
