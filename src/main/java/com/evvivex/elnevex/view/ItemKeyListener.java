package com.evvivex.elnevex.view;

import android.view.KeyEvent;
import android.view.View;

/**
 * Lets the centre and enter keys press the focused edit button.
 */
public class ItemKeyListener implements View.OnKeyListener {

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP && v.isEnabled()) {
			v.performClick();
		}
		return true;
	}
}
