/*
 * ImageButton that, while pressed, speaks its content description through SpeechManager each time
 * its drawable state changes, before ImageButton refreshes its drawables.
 */
package com.evvivex.elnevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.evvivex.elnevex.speech.SpeechManager;

public class OldImageButton extends ImageButton {
    public OldImageButton(Context context) {
        super(context);
    }

    public OldImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        // Release clears the pressed state, so letting go never speaks.
        if (isPressed()) {
            SpeechManager.getInstance(getContext()).speak(getContentDescription());
        }
        super.drawableStateChanged();
    }
}
