/*
 * A span that sets a loaded Typeface on the paint. Android calls it both when measuring the text
 * and when drawing it.
 */
package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.google.zxing.client.android.customtypeface.Typefaces;

/**
 * Draws the spanned text in a font file of assets/fonts.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, String fontFileName) {
        mTypeface = Typefaces.get(context, fontFileName);
    }

    /**
     * The typeface must be applied while measuring as well as drawing. Otherwise line widths would
     * be computed with the old font and the glyphs would not fit.
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(mTypeface);
    }
}
