package com.evvivex.elnevex.sms;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.contacts.ContactsManager;
import com.evvivex.elnevex.speech.SpeechManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.HostStubs;

/** The host as the SMS tests need it: fresh app singletons, the stand-ins, a ready SIM. */
class SmsTestSupport {

	/** 2020-06-15 12:00 UTC: the same day in every time zone a test machine may have. */
	static final long NOON = 1592222400000L;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The singletons keep the context and listeners of the test that made them, SmsManager its last text. */
	static void start() throws Exception {
		for (Class<?> type : new Class<?>[] { SMSManager.class, SpeechManager.class, ContactsManager.class }) {
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		HostStubs.register();
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	static long contact(String name, String phone) {
		ContactsItem item = new ContactsItem();
		item.setName(name);
		item.setPhone(phone);
		return ContactsManager.getInstance(app()).addContact(item);
	}

	static long message(String box, String address, String body, long date) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("date", date);
		values.put("read", 0);
		Uri uri = app().getContentResolver().insert(Uri.parse("content://sms/" + box), values);
		return Long.parseLong(uri.getLastPathSegment());
	}

	/** Rows of content://sms as "type address body read", oldest first. */
	static List<String> rows() {
		List<String> rows = new ArrayList<String>();
		Cursor c = app().getContentResolver().query(Uri.parse("content://sms"),
				new String[] { "type", "address", "body", "read" }, null, null, "_id");
		while (c.moveToNext()) {
			rows.add(c.getInt(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getInt(3));
		}
		c.close();
		return rows;
	}

	/** Runs what the service's worker thread and the main thread have queued, until both are idle. */
	static void settle() {
		for (int i = 0; i < 4; i++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper()) {
					shadowOf(looper).idle();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview))
				.getText().toString();
	}

	static String lastSpoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(tts).getLastSpokenText();
	}
}
