/*
 * ImageView that speaks its content description through SpeechManager whenever its drawable state
 * changes while it is pressed.
 */
package com.evvivex.elnevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvivex.elnevex.speech.SpeechManager;

public class OldImageView extends ImageView {
    public OldImageView(Context context) {
        super(context);
    }

    public OldImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OldImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        if (isPressed()) {
            // Speech is requested before super updates the drawables, so it starts ahead of any
            // visual change.
            SpeechManager.getInstance(getContext()).speak(getContentDescription());
        }
        super.drawableStateChanged();
    }
}
