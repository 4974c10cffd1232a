package com.evvivex.elnevex.record;

import java.util.List;

/** The home's app shortcuts after one was added or removed. */
public class IconAction {

	public final String uid;
	public final String time;
	public final List<BeanLayout> layouts;

	public IconAction(String uid, String time, List<BeanLayout> layouts) {
		this.uid = uid;
		this.time = time;
		this.layouts = layouts;
	}
}
