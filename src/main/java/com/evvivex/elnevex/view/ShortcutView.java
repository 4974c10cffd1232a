/*
 * Views are looked up once in onFinishInflate, so bind works only on an inflated view. bind stores
 * the ItemInfo as the tag that CellLayout and Workspace read back, and fills the icon, title,
 * background and text colour from a ShortcutInfo and its style. bindContact passes a contact to
 * the model and then binds the cell again.
 */
package com.evvivex.elnevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.LauncherApplication;
import com.evvivex.elnevex.contacts.ContactsItem;
import com.evvivex.elnevex.info.ItemInfo;
import com.evvivex.elnevex.info.ShortcutInfo;
import com.evvivex.elnevex.info.StyleInfo;
import com.evvivex.elnevex.util.StyleBackgrounds;
import com.evvivex.elnevex.views.OldLinearLayout;

/**
 * One cell of the home (layout application_old): an app, one of this app's screens or a contact.
 * It speaks its title when pressed.
 */
public class ShortcutView extends OldLinearLayout {

	private ImageView icon;
	private TextView title;

	public ShortcutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		icon = (ImageView) findViewById(R.id.app_icon);
		title = (TextView) findViewById(R.id.app_title);
	}

	public void bind(ItemInfo info) {
		// The tag is set before the type check, so even an item that is not a ShortcutInfo still
		// has a cell for CellLayout to use.
		setTag(info);
		if (!(info instanceof ShortcutInfo)) {
			return;
		}
		ShortcutInfo shortcut = (ShortcutInfo) info;
		StyleInfo style = StyleBackgrounds.createStyleInfo(getContext(), shortcut.appStyle);
		if (shortcut.itemType == ItemInfo.ITEM_TYPE_CONTACT) {
			// A contact cell with no contact yet shows the add-contact prompt on the default
			// background instead of the style's.
			if (shortcut.contactId == null) {
				icon.setImageResource(R.drawable.icon_add_contact);
				title.setText(R.string.contact_add_deskitem);
				setBackgroundDrawable(StyleBackgrounds.defaultBackground);
			} else {
				icon.setImageResource(R.drawable.launcher_contact_def_ico_1);
				title.setText(shortcut.title);
				setBackgroundDrawable(style.mBackground);
			}
		} else {
			icon.setImageBitmap(shortcut.iconBitmap);
			title.setText(shortcut.title);
			setBackgroundDrawable(style.mBackground);
		}
		title.setTextColor(style.mTextColor);
		// The content description is the text shown, so an empty contact cell is described by its
		// prompt.
		setContentDescription(title.getText());
	}

	/** Puts the contact on this contact cell, and keeps it. */
	public void bindContact(ContactsItem contact) {
		ShortcutInfo cell = (ShortcutInfo) getTag();
		// The tag must already be a ShortcutInfo, and binding it again redraws the cell.
		LauncherApplication.getInstance().getModel().bindContact(cell, contact);
		bind(cell);
	}
}
