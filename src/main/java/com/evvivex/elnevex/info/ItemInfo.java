package com.evvivex.elnevex.info;

/**
 * One item of the home's favorites table: its row, type and place. mAppSort is the item's slot
 * among all the home's cells (the "screen" attribute of the preset files); screen, cellX and cellY
 * follow from it.
 */
public class ItemInfo {

	public static final int ITEM_TYPE_APPLICATION = 0;
	public static final int ITEM_TYPE_OLD_WIDGET = 6;
	public static final int ITEM_TYPE_CONTACT = 7;

	public long id = -1;
	public int itemType;
	public long container = -100;
	public int screen;
	public int cellX;
	public int cellY;
	public int spanX = 1;
	public int spanY = 1;
	public int mAppSort;
}
