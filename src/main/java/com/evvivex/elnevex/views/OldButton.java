/*
 * Button that speaks its content description through SpeechManager whenever its drawable state
 * changes while it is pressed.
 */
package com.evvivex.elnevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.evvivex.elnevex.speech.SpeechManager;

public class OldButton extends Button {
    public OldButton(Context context) {
        super(context);
    }

    public OldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        // This is checked on each state change, so speech starts on press-down and can repeat if
        // the state changes again during the same press.
        if (isPressed()) {
            SpeechManager.getInstance(getContext()).speak(getContentDescription());
        }
        super.drawableStateChanged();
    }
}
