/*
 * Shows a two-button SIM chooser at the bottom of the screen over a dimmed translucent Dialog. A
 * button press hands the stored number or numbers, text and finish flag to the matching
 * CallSmsDispatcher slot method. The Dialog supplies the dim layer: the PopupWindow is shown from
 * the Dialog's OnShowListener, and dismissing the popup dismisses the Dialog, so the two close
 * together. Each constructor fixes one mode for the life of the instance.
 */
package com.elnevex.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.android.launcher5.elnevex.R;

import java.util.List;

public class SimSelectPopup {
    private Activity activity = null;
    private String message = null;
    /**
     * CARD_MODE_SMS sends the text to every entry of numbers when the list
     * constructor was used, otherwise to number.
     */
    public static final int CARD_MODE_CALL = 1;
    public static final int CARD_MODE_SMS = 2;
    /**
     * -1 matches neither mode, so a button press then only dismisses.
     */
    private int cardMode = -1;
    private String number;
    private List<String> numbers;
    private View contentView;
    private PopupWindow popup;
    private Dialog dialog;
    /**
     * Passed as needFinish to every dispatcher call, SMS sends included.
     */
    private boolean finishAfterCall;

    /**
     * Call-mode constructor; message and numbers stay null.
     */
    public SimSelectPopup(Activity act, String number, int cardMode, boolean needFinish) {
        this.activity = act;
        this.cardMode = cardMode;
        this.number = number;
        this.finishAfterCall = needFinish;
    }

    /**
     * Single-recipient SMS constructor; numbers stays null, so the click handler takes the
     * sendSmsOnSlot path.
     */
    public SimSelectPopup(Activity act, String number, String message, int cardMode, boolean needFinish) {
        this.activity = act;
        this.cardMode = cardMode;
        this.message = message;
        this.number = number;
        this.finishAfterCall = needFinish;
    }

    public SimSelectPopup(Activity act, List<String> numbers, String message, int cardMode, boolean needFinish) {
        this.activity = act;
        this.cardMode = cardMode;
        this.message = message;
        this.numbers = numbers;
        this.finishAfterCall = needFinish;
    }

    public void show() {
        // Views, popup and dialog are rebuilt on each call to show.
        contentView = activity.getLayoutInflater().inflate(R.layout.selectcard_dialog, null);
        popup = new PopupWindow(contentView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.popwin_anim_style);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        // Returning false leaves the touch unconsumed after the dismiss.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != popup && popup.isShowing()) {
                    popup.dismiss();
                }
                return false;
            }
        });
        // dialog is assigned further down in show, but the popup only appears from the dialog's
        // OnShowListener, so dialog is set before this listener can run.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dialog.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_card1).setOnClickListener(cardClickListener);
        contentView.findViewById(R.id.btn_card2).setOnClickListener(cardClickListener);
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        final View emptyView = LayoutInflater.from(activity).inflate(R.layout.empty, null);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = .5f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(emptyView);
        // Showing the popup only once the dialog is visible means emptyView already belongs to a
        // window when it is used as the anchor.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg) {
                popup.showAtLocation(emptyView, Gravity.BOTTOM, 0, 0);
            }
        });
        dialog.show();
    }

    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first button maps to SLOT_FIRST (0), the second to SLOT_SECOND (1).
            if (v.getId() == R.id.btn_card1) {
                if (cardMode == CARD_MODE_CALL) {
                    CallSmsDispatcher.dialOnSlot(activity, number, CallSmsDispatcher.SLOT_FIRST, finishAfterCall);
                } else if (cardMode == CARD_MODE_SMS) {
                    // numbers is non-null only when the list constructor was used.
                    if (null != numbers) {
                        CallSmsDispatcher.sendBulkSmsOnSlot(activity, numbers, message, CallSmsDispatcher.SLOT_FIRST,
                                finishAfterCall);
                    } else {
                        CallSmsDispatcher.sendSmsOnSlot(activity, number, message, CallSmsDispatcher.SLOT_FIRST,
                                finishAfterCall);
                    }
                }
                // Dismissing the popup also closes the dim dialog through the dismiss listener.
                popup.dismiss();

            } else if (v.getId() == R.id.btn_card2) {
                if (cardMode == CARD_MODE_CALL) {
                    CallSmsDispatcher.dialOnSlot(activity, number, CallSmsDispatcher.SLOT_SECOND, finishAfterCall);
                } else if (cardMode == CARD_MODE_SMS) {
                    if (null != numbers) {
                        CallSmsDispatcher.sendBulkSmsOnSlot(activity, numbers, message, CallSmsDispatcher.SLOT_SECOND,
                                finishAfterCall);
                    } else {
                        CallSmsDispatcher.sendSmsOnSlot(activity, number, message, CallSmsDispatcher.SLOT_SECOND, finishAfterCall);
                    }
                }
                popup.dismiss();
            }
        }
    };
}
