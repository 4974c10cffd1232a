/*
 * EditText that shrinks its font in fixed pixel steps as its text grows past what fits on one
 * line. After each change it records the starting text size once and measures a "2" as the width
 * of every character. From these it works out how many characters fit in the padded width and
 * picks a size below baseTextSize by how far the length exceeds that count. charWidth is kept at
 * the largest width seen, so the count stays stable as the font shrinks.
 */
package com.evvivex.elnevex.phone.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.android.launcher5.elnevex.R;

public class AutoShrinkEditText extends EditText {

    private final static String TAG = "AutoShrinkEditText";

    public static int sDefaultCount = 0;

    /**
     * Text size in pixels taken at the first text change; 0 means not yet taken. Every later size
     * is an offset from it.
     */
    private int baseTextSize = 0;

    public int charsPerLine;

    public float charWidth;

    public float maxCharWidth;

    private CharSequence currentText;

    public AutoShrinkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styled attributes are obtained and recycled, but no value is read from them.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoShrinkEditText);
        a.recycle();

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept so that afterTextChanged can use the length of the latest text.
                currentText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Taken before any shrinking, so the base is the size from the layout.
                if (baseTextSize == 0f) {
                    baseTextSize = (int) AutoShrinkEditText.this.getTextSize();
                }
                Paint mTextPaint = AutoShrinkEditText.this.getPaint();
                charWidth = mTextPaint.measureText("2", 0, 1);
                // Goes through setupEditText, which swaps in the largest width seen.
                setupEditText(charWidth);

                //输入框内可用于显示文字的宽度
                int width = getWidth() - getPaddingLeft() - getPaddingRight();

                // Example: a padded width of 600 px and a charWidth of 50 give 12 characters per
                // line.
                charsPerLine = (int) (width / charWidth);
                // Example with charsPerLine 12 and base 100 px: 12 or fewer characters give 100,
                // 13 give 80, 14 give 60, 15 give 40, and 16 or more give 20.
                int textLength = currentText.length();

                //数字超出一行时逐级缩小字号
                if (textLength == charsPerLine + 1) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize - 20);
                } else if (textLength == charsPerLine + 2) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize - 40);
                } else if (textLength == charsPerLine + 3) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize - 60);
                } else if (textLength == charsPerLine + 4) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize - 80);
                } else if (charsPerLine >= textLength) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize);
                } else {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize - 80);
                }

            }
        });
    }

    /**
     * Keeps charWidth at its maximum. Example: if it was 50 and a smaller font now measures 40, it
     * goes back to 50, so charsPerLine does not grow and the font does not jump back up.
     */
    public void setupEditText(float charWidth) {
        if (maxCharWidth > this.charWidth) {
            this.charWidth = maxCharWidth;
        }
        maxCharWidth = this.charWidth;
    }
}
