/*
 * RelativeLayout that speaks its content description through SpeechManager on drawable-state
 * changes while pressed.
 */
package com.evvivex.elnevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evvivex.elnevex.speech.SpeechManager;

public class OldRelativeLayout extends RelativeLayout {
    public OldRelativeLayout(Context context) {
        // Chains with null attributes to the two-argument constructor, which adds default style 0,
        // so every construction path ends in the one three-argument super call.
        this(context, null);
    }

    public OldRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OldRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        if (isPressed()) {
            SpeechManager.getInstance(getContext()).speak(getContentDescription());
        }
        super.drawableStateChanged();
    }
}
