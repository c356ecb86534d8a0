/*
 * A text view that keeps a base text size, recorded each time setTextSize is called, and refits
 * against the padded box whenever the text or the view size changes. fitText lays the text out
 * with StaticLayout at the base size and lowers it one pixel at a time until the wrapped height
 * fits or the minimum is reached. It then applies the size through the superclass, so the base
 * stays untouched and a larger box can grow the text back.
 */
package de.garsaza.alexander.anatomyquiz.helperclasses;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, starting from the size last set, until it fits its box.
 */
public class AutoResizeTextView extends TextView {
    /**
     * Lower bound in pixels. At this size the text may still overflow the box.
     */
    private static final float MIN_TEXT_SIZE = 8;
    /**
     * Base size in pixels for every fit. It is zero until set or first filled in by fitText.
     */
    private float textSize;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize returns pixels, so the base is kept in pixels whatever unit was passed.
        textSize = getTextSize();
        // Before the first layout, width and height are zero and fitText returns early;
        // onSizeChanged fits again once the view is measured.
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    private void fitText(int width, int height) {
        int boxWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int boxHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (boxWidth <= 0 || boxHeight <= 0)
            return;
        if (textSize == 0)
            textSize = getTextSize();
        TextPaint paint = new TextPaint(getPaint());
        float size = textSize;
        paint.setTextSize(size);
        // Example: base 20 px, and the text wraps to 60 px high in a 45 px box. The loop tries 19,
        // 18 and so on, and stops at the first size whose layout height is at most 45, or once the
        // size is no longer above 8.
        while (size > MIN_TEXT_SIZE && new StaticLayout(getText(), paint, boxWidth,
                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getHeight() > boxHeight) {
            size -= 1;
            paint.setTextSize(size);
        }
        // The superclass is called directly so textSize stays the base. The size is set only when
        // it changed, which saves an extra layout pass.
        if (size != getTextSize())
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
