package com.zentetor.consumer.fx.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field that shows a fixed prefix (such as a dialling code) before what the user types;
 * the prefix is not part of the text.
 */
public class PrefixedEditText extends EditText {

    private String mPrefix = "";
    /**
     * -1 until the first setPrefix saves the padding from before any prefix, so later prefixes do
     * not add up.
     */
    private int mOriginalPaddingLeft = -1;

    public PrefixedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix == null ? "" : prefix;
        if (mOriginalPaddingLeft == -1) {
            mOriginalPaddingLeft = getPaddingLeft();
        }
        int prefixWidth = (int) getPaint().measureText(mPrefix);
        setPadding(mOriginalPaddingLeft + prefixWidth, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    public String getPrefix() {
        return mPrefix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPrefix.length() > 0) {
            int left = mOriginalPaddingLeft == -1 ? getPaddingLeft() : mOriginalPaddingLeft;
            // Adding the scroll keeps the prefix fixed while the text scrolls; getLineBounds
            // returns the first line's baseline.
            canvas.drawText(mPrefix, left + getScrollX(), getLineBounds(0, null), getPaint());
        }
    }
}
