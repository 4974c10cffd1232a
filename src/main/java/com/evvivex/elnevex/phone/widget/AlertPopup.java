/*
 * Shows a confirmation popup anchored to the bottom of the screen over a dimmed, translucent
 * Dialog. show() only opens the Dialog. The Dialog's show listener then places the PopupWindow at
 * the bottom of the Dialog's empty view, and the popup's dismiss listener closes the Dialog again.
 * The OK button is labelled with the delete string and reports BUTTON_POSITIVE to the click
 * listener and then resultCode to the result callback. The cancel button reports BUTTON_NEGATIVE
 * only, and both buttons then dismiss the popup.
 */
package com.evvivex.elnevex.phone.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;

public class AlertPopup {

    private Activity activity;
    private PopupWindow popupWindow;

    private View contentView;
    private Button okButton;
    private Button cancelButton;

    private Dialog dialog;

    /**
     * Optional; it is called only on OK, after clickListener.
     */
    private ResultCallback resultCallback = null;

    /**
     * Passed to resultCallback when OK is pressed; it starts at -1.
     */
    private int resultCode = -1;

    public AlertPopup(Activity activity) {
        this.activity = activity;
        contentView = activity.getLayoutInflater().inflate(R.layout.widget_alert_dialog, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable is set so the focusable popup can be closed by outside touches and
        // the back key on platforms that need one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        // Only touches that reach the content view itself, and are not taken by a child such as a
        // button, dismiss the popup; returning false leaves the event unconsumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        okButton = (Button) contentView.findViewById(R.id.btn_ok);
        cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);

        okButton.setText(R.string.delete);
        cancelButton.setText(R.string.cancel);

        okButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);

        // Ties the backdrop to the popup, so the dim Dialog closes however the popup goes away.
        // The dialog field is assigned further down, but this runs only at dismiss time, after
        // construction.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dialog.dismiss();
            }
        });

        // A translucent Dialog with empty content acts only as a 50% dimmed backdrop and as the
        // anchor window for the popup.
        dialog = new Dialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar);
        final View emptyView = LayoutInflater.from(this.activity).inflate(R.layout.empty, null);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(emptyView);
        // The popup is placed only once the Dialog's window is up, because showAtLocation needs an
        // anchor view attached to a window.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                popupWindow.showAtLocation(emptyView, Gravity.BOTTOM, 0, 0);
            }
        });
    }


    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener receives null as its DialogInterface, because there is no Dialog behind
            // these buttons to pass.
            if (v.getId() == R.id.btn_ok) {
                if (clickListener != null) {
                    clickListener.onClick(null, Dialog.BUTTON_POSITIVE);
                }
                if (resultCallback != null) {
                    resultCallback.onResult(resultCode);
                }
            } else {
                if (clickListener != null) {
                    clickListener.onClick(null, Dialog.BUTTON_NEGATIVE);
                }
            }
            dismiss();
            dismiss();
        }
    };

    /**
     * Replaces the alert text. It can be called at any time after construction.
     */
    public void setMessage(String message) {
        TextView textView = (TextView) contentView.findViewById(R.id.text_alert_info);
        textView.setText(message);
    }

    /**
     * Shows only the backdrop; the popup follows from the Dialog's show listener.
     */
    public void show() {
        dialog.show();

    }

    /**
     * The popup's dismiss listener also closes the backdrop Dialog.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    private DialogInterface.OnClickListener clickListener;

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public interface ResultCallback {
        void onResult(int resultCode);
    }
}
