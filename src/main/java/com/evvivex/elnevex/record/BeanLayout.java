package com.evvivex.elnevex.record;

/** One app shortcut of the home, by title. */
public class BeanLayout {

	public final String title;

	public BeanLayout(String title) {
		this.title = title;
	}
}
