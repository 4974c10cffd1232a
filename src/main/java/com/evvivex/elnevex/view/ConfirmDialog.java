package com.evvivex.elnevex.view;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog showing the given layout in the given theme; callers look up its buttons.
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, int layout, int theme) {
		super(context, theme);
		setContentView(layout);
	}
}
