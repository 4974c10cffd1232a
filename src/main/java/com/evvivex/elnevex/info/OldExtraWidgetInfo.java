package com.evvivex.elnevex.info;

/** A built-in widget cell of the home (oldwidget in the preset files). */
public class OldExtraWidgetInfo extends ItemInfo {

	public int appWidgetId;

	public OldExtraWidgetInfo() {
		itemType = ITEM_TYPE_OLD_WIDGET;
	}
}
