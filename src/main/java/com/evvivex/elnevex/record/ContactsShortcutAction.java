package com.evvivex.elnevex.record;

/** A contact put on (action 1) or taken off (action 0) the home cell at a position. */
public class ContactsShortcutAction {

	public final String uid;
	public final int position;
	public final String time;
	public final int action;

	public ContactsShortcutAction(String uid, int position, String time, int action) {
		this.uid = uid;
		this.position = position;
		this.time = time;
		this.action = action;
	}
}
