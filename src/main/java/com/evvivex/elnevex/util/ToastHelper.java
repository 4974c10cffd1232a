/*
 * Builds a toast that shows text in an inflated custom layout, reusing one static Toast across
 * calls and centering it vertically with a 100-pixel downward offset.
 */
package com.evvivex.elnevex.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;

public class ToastHelper {
	private static Toast toast;
	
	public static Toast makeToast(Context context, int stringId, int duration) {
		String text = context.getString(stringId);
		return makeToast(context, text, duration);
	}

	public static Toast makeToast(Context context, String text, int duration) {
		// The Toast is created once, with the first caller's context. Each later call swaps in a
		// freshly inflated view and duration, so every caller gets back the same shared object.
		if (toast == null) {
			toast = new Toast(context);
		}
		LayoutInflater li = LayoutInflater.from(context);
		View layout = li.inflate(R.layout.toast_layout, null);
		TextView toastView = (TextView) layout.findViewById(R.id.toast_textview);
		toastView.setText(text);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 100);
		return toast;
	}
}
