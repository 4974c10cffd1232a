/*
 * Dial pad key: a focusable FrameLayout that inflates its key layout into itself once, at
 * construction. It shows the image named by the src attribute.
 */
package com.evvivex.elnevex.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher5.elnevex.R;

/**
 * 拨号盘数字键控件
 */
public class NumberButton extends FrameLayout {

    private int imageResId;

    public NumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberButton);
        // The digit image; 0 means no image was given.
        imageResId = a.getResourceId(R.styleable.NumberButton_src, 0);
        a.recycle();
        updateImage();
    }

    private void updateImage() {
        setFocusable(true);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true the call returns this layout, so the lookup below searches the
        // freshly inflated children.
        View view = inflater.inflate(R.layout.old_phone_dial_num_btn, this, true);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view_num);
        imageView.setImageResource(imageResId);
    }
}
