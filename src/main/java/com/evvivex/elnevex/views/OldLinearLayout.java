/*
 * LinearLayout that speaks its own content description through SpeechManager when its drawable
 * state changes while pressed, using the layout's description rather than any child's.
 */
package com.evvivex.elnevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evvivex.elnevex.speech.SpeechManager;

public class OldLinearLayout extends LinearLayout {
    public OldLinearLayout(Context context) {
        super(context);
    }

    public OldLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        if (isPressed()) {
            // A null description is passed to speak unchanged.
            SpeechManager.getInstance(getContext()).speak(getContentDescription());
        }
        super.drawableStateChanged();
    }
}
