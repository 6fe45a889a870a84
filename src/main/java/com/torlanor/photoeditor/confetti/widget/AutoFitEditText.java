/*
 * Refits the text size whenever the text or the view size changes. It tries sizes from the
 * layout's size downward in 1 px steps until a wrapped layout of the text fits the inner height,
 * with 8 sp as the floor.
 */
package com.torlanor.photoeditor.confetti.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * EditText whose text shrinks to fit its box. The text size from the layout is the largest used.
 */
public class AutoFitEditText extends EditText {

    private float maxTextSize;
    private float minTextSize;

    public AutoFitEditText(Context context) {
        this(context, null);
    }

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read after super, so it is the size set by the layout attributes or the default.
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    // Steps down from the maximum size until the wrapped text fits the available height.
    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Nothing to fit before the first layout; this also covers calls from the super constructor.
        if (width <= 0 || height <= 0) return;
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // If nothing fits, the loop stops at the first size at or below the minimum without
        // testing it: with a floor of 10.5 px the sizes run 48, 47 and down to 11, then 10 is
        // applied.
        while (size > minTextSize) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width,
                    Layout.Alignment.ALIGN_NORMAL, getLineSpacingMultiplier(), getLineSpacingExtra(), true);
            if (layout.getHeight() <= height) break;
            size -= 1;
        }
        // Pixel units match the sizes the loop tested.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
