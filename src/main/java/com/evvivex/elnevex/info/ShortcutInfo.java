package com.evvivex.elnevex.info;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An app cell (intent) or a contact cell (itemType 7: contactId, title is the contact's name).
 */
public class ShortcutInfo extends ItemInfo {

	public CharSequence title;
	public Intent intent;
	public Bitmap iconBitmap;
	public String mIconName;
	public int appStyle;
	public String contactId;
}
