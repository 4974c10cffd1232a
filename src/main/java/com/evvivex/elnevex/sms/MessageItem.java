/*
 * Carries one message or conversation row (count, date, phone, name, subject, body, ids, unread
 * count) between processes as a Parcelable, and formats its date and labels for display.
 */
package com.evvivex.elnevex.sms;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.launcher5.elnevex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageItem implements Parcelable {

	public String formatDate(Context context) {
		// The context is unused; for example a date in March 15 gives "03-15".
		return shortDateFormat.format(date);
	}

	public String formatDateTime(Context context) {
    String month = context.getString(R.string.time_month);
    String day = context.getString(R.string.time_day);
		// Example: "03-15+ 14:30" becomes "03" + time_month + "15" + time_day + " 14:30"; HH is
		// the 24-hour clock.
		return longDateFormat.format(date).replace("-", month).replace("+", day);
	}

	public String getCountText() {
		return String.format("(%d)", count);
	}

	public String getUnreadText() {
		// Returns null rather than "0" when nothing is unread; 5 gives "5".
		return unreadCount == 0 ? null : String.format("%d", unreadCount);
	}

	public void clearUnread() {
		unreadCount = 0;
	}

	public boolean hasUnread() {
		return unreadCount > 0;
	}

	public String getPhone() {
		return phone;
	}

	public String getDisplayName() {
		// Falls back to the phone number when the name is null, blank or "0".
		return name == null || name.trim().equals("") || name.equals("0") ? phone : name;
	}

	public MessageItem() {
		read = false;
	}

	// used by the marshaller
	public MessageItem(Parcel in) {
		// Fields are read in exactly the order writeToParcel writes them; a change to one side
		// must be made to the other.
		count = in.readInt();
		date = new Date(in.readLong());
		phone = in.readString();
		name = in.readString();
		content = in.readString();
		subject = in.readString();
		threadId = in.readLong();
		messageId = in.readLong();
		unreadCount = in.readInt();
		read = (in.readInt() == 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(count);
		// A null date is written as 0, so the copy holds the epoch date, not null; null strings
		// likewise come back as "".
		if (date != null) {
			dest.writeLong(date.getTime());
		} else {
			dest.writeLong(0);
		}
		dest.writeString(phone == null ? "" : phone);
		dest.writeString(name == null ? "" : name);
		dest.writeString(content == null ? "" : content);
		dest.writeString(subject == null ? "" : subject);
		dest.writeLong(threadId);
		dest.writeLong(messageId);
		dest.writeInt(unreadCount);
		// The boolean travels as 1 or 0 and is read back by comparing with 1.
		dest.writeInt(read ? 1 : 0);
	}

	public static final Parcelable.Creator<MessageItem> CREATOR = new Parcelable.Creator<MessageItem>() {
		@Override
		public MessageItem createFromParcel(Parcel in) {
			return new MessageItem(in);
		}

		@Override
		public MessageItem[] newArray(int size) {
			return new MessageItem[size];
		}
	};
	private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd");
	private static SimpleDateFormat longDateFormat = new SimpleDateFormat("MM-dd+ HH:mm");
	int count;
	Date date;
	String phone;
	String name;
	String subject;
	String content;
	long threadId;
	long messageId;
	boolean read;
	int unreadCount;
}
