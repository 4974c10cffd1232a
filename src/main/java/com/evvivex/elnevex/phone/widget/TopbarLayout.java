/*
 * Top bar that reaches up under the status bar. On each measure it sets its top padding to the
 * status bar height and its layout height to that height plus the topbar dimension. It also gives
 * itself a negative top margin of the same height.
 */
package com.evvivex.elnevex.phone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.Utilities;

public class TopbarLayout extends LinearLayout {

    public static final boolean ENABLED = true;

    private int minHeight = -1;

    public TopbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads an unnamespaced minHeight resource. The value is -1 when the attribute is absent,
        // which leaves minHeight at -1.
        int resId = attrs.getAttributeResourceValue(null, "minHeight", -1);
        if (resId > 0) {
            minHeight = context.getResources().getDimensionPixelSize(resId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int h = Utilities.getStatusBarHeight(getContext());

        if (getPaddingTop() != h) {
            setPadding(0, h, 0, 0);
        }
        int resHeight = getResources().getDimensionPixelSize(R.dimen.phone_dial_topbar_height);
        // Example: a 60 px status bar and a 120 px dimension give 60 px padding, a 180 px height
        // and a -60 px margin. setLayoutParams is called only when the measured height differs
        // from this.
        if (this.getMeasuredHeight() != h + resHeight) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = h + resHeight;
            setLayoutParams(lp);
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (lp.topMargin != -h) {
            lp.topMargin = -h;
        }

    }
}
