package com.evvivex.elnevex.info;

import android.graphics.drawable.Drawable;

/** The background and text colour of a home cell. */
public class StyleInfo {

	public Drawable mBackground;
	public int mTextColor;
}
