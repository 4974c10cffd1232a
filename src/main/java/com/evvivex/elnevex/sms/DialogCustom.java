/*
 * Bottom-sheet style dialog: a popup holding an optional title, a message or a single-choice list,
 * and OK and Cancel buttons, shown over a translucent Dialog that only dims the screen. show()
 * shows the Dialog; its show listener then places the popup at the bottom, and any dismissal of
 * the popup closes the Dialog through the popup's dismiss listener. With a confirm listener set,
 * OK sends BUTTON_POSITIVE and speaks a confirmation and Cancel sends BUTTON_NEGATIVE; OK also
 * reports the chosen row index to the choice listener.
 */
package com.evvivex.elnevex.sms;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.speech.SpeechManager;

public class DialogCustom implements View.OnClickListener {
    private Dialog dialog = null;
    private Activity activity = null;
    private DialogInterface.OnClickListener confirmListener = null;
    
    private LinearLayout choiceContainer = null;
    private OnItemClickListener choiceListener = null;
    /**
     * Index of the chosen row, or -1 when none; this value goes to the choice listener on OK.
     */
    private int selectedIndex = -1;
    /**
     * Child index of the row whose icon is currently checked, so the next selection can uncheck
     * it.
     */
    private int lastSelectedIndex = -1;
    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any button other than btn_ok counts as Cancel; only btn_ok and btn_cancel are given
            // this listener.
            if(v.getId() == R.id.btn_ok) {
                if(confirmListener != null) {
                    // The listener receives a null DialogInterface, so it must not use that
                    // argument.
                    confirmListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    SpeechManager.getInstance(activity).speak(activity.getResources().getString(R.string.text_ok));
                } 
                if(choiceListener != null) {
                    choiceListener.onItemSelected(selectedIndex);
                }
            } else {
                if(confirmListener != null) {
                    confirmListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    SpeechManager.getInstance(activity).speak(activity.getResources().getString(R.string.cancel));
                }
            }
            // Closing the popup also closes the host Dialog through the popup's dismiss listener.
            dismiss();
            dismiss();
        }
    };
    private LinearLayout.LayoutParams choiceLayoutParams = null;
	private PopupWindow popupWindow;
	private View view;

    public DialogCustom(Activity activity) {
        this.activity = activity;
        view = activity.getLayoutInflater().inflate(R.layout.custom_dialog, null);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// A non-null background together with focusable lets the back key and outside touches
		// dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		// Touches reach this listener only when no child view consumed them, so a tap on the empty
		// backdrop closes the popup.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dialog.dismiss();
			}
		});
        choiceContainer = (LinearLayout) view.findViewById(R.id.select_items);
        view.findViewById(R.id.btn_ok).setOnClickListener(buttonListener);
        view.findViewById(R.id.btn_cancel).setOnClickListener(buttonListener);
        // A no-op click listener makes this area consume its touches, so taps on the dialog body
        // do not fall through to the root's dismissing touch listener.
        view.findViewById(R.id.linear1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// do nothing
			}
		});
        
        
		// The Dialog shows only an empty view and dims what lies behind it by half; the visible
		// content is the popup.
		dialog = new Dialog(DialogCustom.this.activity, android.R.style.Theme_Translucent_NoTitleBar);
		final View emptyView = LayoutInflater.from(this.activity).inflate(R.layout.empty, null);
		LayoutParams params = dialog.getWindow().getAttributes();
		params.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(emptyView);
		// showAtLocation needs a view attached to a window, so the popup is placed only once the
		// Dialog's window is showing.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				popupWindow.showAtLocation(emptyView, Gravity.BOTTOM, 0, 0);
			}
		});
    }

    public void showTitle(String title) {
        view.findViewById(R.id.title_label).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.title_label)).setText(title);
    }

    public void showContent(String message) {
        view.findViewById(R.id.content_label).setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.content_label)).setText(message);
        // A message and the choice list are not shown together; setChoiceItems makes the list
        // visible again.
        choiceContainer.setVisibility(View.GONE);
    }

    public void show() {
    	dialog.show();
    }
    
	public void dismiss() {
        popupWindow.dismiss();
    }

    public void setConfirmListener(DialogInterface.OnClickListener onConfirmListener) {
        confirmListener = onConfirmListener;
    }

    public void setChoiceItems(int itemsId, int defaultSelect, OnItemClickListener listener) {
        choiceContainer.setVisibility(View.VISIBLE);
        String[] choices = activity.getResources().getStringArray(itemsId);
        if (choiceLayoutParams == null) {
            choiceLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    activity.getResources().getDimensionPixelSize(R.dimen.singlechoiceitem_height));
        }
        // Rows are appended in array order, so a row's index equals its child position as long as
        // the container held no rows before; selectItem relies on this.
        for (int i = 0; i < choices.length; ++i) {
            View item = createChoiceItem(choices[i], i, i == defaultSelect);
            choiceContainer.addView(item, choiceLayoutParams);
        }
        // A defaultSelect of -1 leaves every row unchecked, and the first selection then has
        // nothing to uncheck.
        selectedIndex = defaultSelect;
        lastSelectedIndex = selectedIndex;
        choiceListener = listener;
    }

    private View createChoiceItem(String text, int index, boolean defaultSelect) {
        View item = activity.getLayoutInflater().inflate(R.layout.layout_singlechoiceitem, null);
        TextView textView = (TextView) item.findViewById(R.id.singlechoiceitem_text);
        textView.setText(text);
        
        ImageView imageView = updateStatusIcon(item, defaultSelect);
        // Both the icon and the whole row carry the index tag and send clicks to onClick, so
        // either one selects the row.
        imageView.setTag(index);
        imageView.setOnClickListener(this);
        item.setOnClickListener(this);
        item.setTag(index);
        return item;
    }

    private ImageView updateStatusIcon(View itemView, boolean select) {
        ImageView imageView = (ImageView) itemView.findViewById(R.id.singlechoiceitem_status);
        if (select) {
            imageView.setImageResource(R.drawable.ico_radio_checked);
        } else {
            imageView.setImageResource(R.drawable.ico_radio_uncheck);
        }
        return imageView;
    }

    @Override
    public void onClick(View v) {
        int id = -1;
        if (v != null) {
            id = v.getId();
            if (id == R.id.singlechoiceitem_status || id == R.id.singlechoiceitem) {
                selectItem(v);
            }
        }
    }

    /**
     * Example: rows 0 to 2 with row 1 checked. Tapping row 2 sets selectedIndex to 2, unchecks
     * child 1, checks the tapped view and sets lastSelectedIndex to 2. If the tapped view is the
     * icon, findViewById on it returns the icon itself.
     */
    private void selectItem(View v) {
        selectedIndex = (Integer) v.getTag();
        if (lastSelectedIndex != -1) {
            View itemView = choiceContainer.getChildAt(lastSelectedIndex);
            updateStatusIcon(itemView, false);
        }
        if (selectedIndex != -1) {
            updateStatusIcon(v, true);
        }
        lastSelectedIndex = selectedIndex;
    }

    public interface OnItemClickListener {
        public void onItemSelected(int index);
    }
}
