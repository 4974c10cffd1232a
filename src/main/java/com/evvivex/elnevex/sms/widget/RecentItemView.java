/*
 * A plain LinearLayout that has only the code-construction constructor.
 */
package com.evvivex.elnevex.sms.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class RecentItemView extends LinearLayout{
	public RecentItemView(Context context) {
		super(context);
	}
}
