/*
 * Turns a style id into a StyleInfo holding a background Drawable and a text color. Each Drawable
 * is loaded from resources on first use and kept in a static field, so later calls share the same
 * object. The caches and defaultBackground live for the whole process and are filled from
 * whichever Context first asks for them. randomStyleId supplies ids for createStyleInfo, but only
 * from part of the range.
 */
package com.evvivex.elnevex.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.info.StyleInfo;

public class StyleBackgrounds {

	public static final int STYLE_1 = 1;
	public static final int STYLE_2 = 2;
	public static final int STYLE_3 = 3;
	public static final int STYLE_4 = 4;
	public static final int STYLE_5 = 5;
	public static final int STYLE_6 = 6;
	public static final int STYLE_7 = 7;
	public static final int STYLE_8 = 8;
	public static final int STYLE_9 = 9;
	public static final int STYLE_10 = 10;
	public static final int STYLE_11 = 11;
	public static final int STYLE_12 = 12;
	public static final int STYLE_13 = 13;
	private final static int NO_STYLE = -1;

	private static Drawable cachedBackground1 = null;
	private static Drawable cachedBackground2 = null;
	private static Drawable cachedBackground3 = null;
	private static Drawable cachedBackground4 = null;
	private static Drawable cachedBackground5 = null;
	private static Drawable cachedBackground6 = null;
	private static Drawable cachedBackground7 = null;
	private static Drawable cachedBackground8 = null;
	private static Drawable cachedBackground9 = null;
	/**
	 * Styles 10 to 13 reuse the images of styles 6, 7, 4 and 7 but keep their own fields. Each
	 * therefore gets its own getDrawable call and Drawable object instead of sharing the one
	 * cached for the base style.
	 */
	private static Drawable cachedBackground7Alt = null;
	
	private static Drawable cachedBackground6Alt = null;
	private static Drawable cachedBackground4Alt = null;
	private static Drawable cachedBackground7Alt2 = null;
	
	/**
	 * Public and static: createStyleInfo loads it once, and other classes can then read it
	 * directly. It is never put into a StyleInfo here.
	 */
	public static Drawable defaultBackground = null;
	
	public final static int randomStyleId()
	{
		// Math.random() lies in [0, 1), so the product plus 1 lies in [1, 12) and the cast
		// truncates to 1 through 11; STYLE_12 and STYLE_13 are never produced. Example: 0.999
		// gives 11.989, which casts to 11.
		return (int) (Math.random() * 11 + 1);
	}

	public final static StyleInfo createStyleInfo(Context pContext, int pStyleId)
	{
		StyleInfo styleInfo = new StyleInfo();

		// Filled on the first call whatever the style id, before the switch runs.
		if (defaultBackground == null)
		{
			defaultBackground = pContext.getResources().getDrawable(
					R.drawable.launcher_contact_def_bg);
		}
		
		// Every branch sets the same opaque white text color (0xffffffff in ARGB); only the
		// background differs.
		switch (pStyleId)
		{
		case StyleBackgrounds.STYLE_1:
		{
			// Lazy load: the resource is read only while the cache is null. Afterwards the same
			// Drawable goes to every StyleInfo for this style, so a change to its state shows
			// wherever it is used.
			if (cachedBackground1 == null)
				cachedBackground1 = pContext.getResources().getDrawable(
						R.drawable.addbackground1);
			styleInfo.mBackground = cachedBackground1;
			styleInfo.mTextColor = 0xffffffff;
		}
			break;
		case STYLE_2:
		{
			if (cachedBackground2 == null)
				cachedBackground2 = pContext.getResources().getDrawable(
						R.drawable.addbackground2);
			styleInfo.mBackground = cachedBackground2;
			styleInfo.mTextColor = 0xffffffff;
		}
			break;
		case STYLE_3:
		{
			if (cachedBackground3 == null)
				cachedBackground3 = pContext.getResources().getDrawable(
						R.drawable.addbackground3);
			styleInfo.mBackground = cachedBackground3;
			styleInfo.mTextColor = 0xffffffff;
		}
			break;
		case STYLE_4:
		{
			if (cachedBackground4 == null)
				cachedBackground4 = pContext.getResources().getDrawable(
						R.drawable.addbackground4);
			styleInfo.mBackground = cachedBackground4;
			styleInfo.mTextColor = 0xffffffff;
		}
			break;
		case STYLE_5:
		{
			if (cachedBackground5 == null)
				cachedBackground5 = pContext.getResources().getDrawable(
						R.drawable.addbackground5);
			styleInfo.mBackground = cachedBackground5;
			styleInfo.mTextColor = 0xffffffff;
		}
			break;
		case STYLE_6:
		{
			if (cachedBackground6 == null)
				cachedBackground6 = pContext.getResources().getDrawable(
						R.drawable.addbackground6);
			styleInfo.mBackground = cachedBackground6;
			styleInfo.mTextColor = 0xffffffff;
		}
			break;
		case STYLE_7:
		{
			if (cachedBackground7 == null)
				cachedBackground7 = pContext.getResources().getDrawable(
						R.drawable.addbackground7);
			styleInfo.mBackground = cachedBackground7;
			styleInfo.mTextColor = 0xffffffff;
		}
			break;
		case STYLE_8:
		{
			if (cachedBackground8 == null)
				cachedBackground8 = pContext.getResources().getDrawable(
						R.drawable.addbackground8);
			styleInfo.mBackground = cachedBackground8;
			styleInfo.mTextColor = 0xffffffff;
		}
			break;
		case STYLE_9:
		{
			if (cachedBackground9 == null)
				cachedBackground9 = pContext.getResources().getDrawable(
						R.drawable.addbackground9);
			styleInfo.mBackground = cachedBackground9;
			styleInfo.mTextColor = 0xffffffff;
		}
			break;
		case STYLE_10:
		{
			if (cachedBackground6Alt == null)
				cachedBackground6Alt = pContext.getResources().getDrawable(
						R.drawable.addbackground6);
			styleInfo.mBackground = cachedBackground6Alt;
			styleInfo.mTextColor = 0xffffffff;
		}
		break;
		case STYLE_11:
		{
			if (cachedBackground7Alt == null)
				cachedBackground7Alt = pContext.getResources().getDrawable(
						R.drawable.addbackground7);
			styleInfo.mBackground = cachedBackground7Alt;
			styleInfo.mTextColor = 0xffffffff;
		}
		break;
		case STYLE_12:
		{
			if (cachedBackground4Alt == null)
				cachedBackground4Alt = pContext.getResources().getDrawable(
						R.drawable.addbackground4);
			styleInfo.mBackground = cachedBackground4Alt;
			styleInfo.mTextColor = 0xffffffff;
		}
		break;
		case STYLE_13:
		{
			if (cachedBackground7Alt2 == null)
				cachedBackground7Alt2 = pContext.getResources().getDrawable(
						R.drawable.addbackground7);
			styleInfo.mBackground = cachedBackground7Alt2;
			styleInfo.mTextColor = 0xffffffff;
		}
		break;
		default:
		{
			// Unknown ids, including NO_STYLE and 0, fall back to style 9's image and share its
			// cache field with STYLE_9.
			if (cachedBackground9 == null)
				cachedBackground9 = pContext.getResources().getDrawable(
						R.drawable.addbackground9);
			styleInfo.mBackground = cachedBackground9;
			styleInfo.mTextColor = 0xffffffff;
		}
		}
		return styleInfo;
	}
	
}
