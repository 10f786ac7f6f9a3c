/*
 * A TextView that, when inflated from XML, reads its customFont attribute and applies that font,
 * loaded through the shared Typefaces cache. Code can also switch fonts later with the public
 * setCustomFont, which returns false if loading threw.
 */
package com.google.zxing.client.android.customtypeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.zxing.client.android.R;

public class TextViewCustomTypeFace extends TextView {
  private final static String TAG = TextViewCustomTypeFace.class.getSimpleName();

  public TextViewCustomTypeFace(Context context) {
    super(context);
  }

  public TextViewCustomTypeFace(Context context, AttributeSet attrs) {
    super(context, attrs);

    setCustomFont(context, attrs);
  }

  public TextViewCustomTypeFace(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setCustomFont(context, attrs);
  }

  private void setCustomFont(Context ctx, AttributeSet attrs) {
    // In the layout editor preview the asset lookup is skipped, so the default typeface stays.
    if (isInEditMode()) return;

    TypedArray typedArray = ctx.obtainStyledAttributes(
        attrs, R.styleable.CustomTypeFace);

    String customFont = typedArray.getString(
        R.styleable.CustomTypeFace_customFont);

    if (!TextUtils.isEmpty(customFont)) {
      setCustomFont(ctx, customFont);
    }

    // The TypedArray is recycled on both paths, whether or not a font name was set.
    typedArray.recycle();
  }

  public boolean setCustomFont(Context ctx, String asset) {
    Typeface tf;
    try {
      tf = Typefaces.get(ctx, asset);
    }
    catch (Exception e) {
      return false;
    }

    setTypeface(tf);
    return true;
  }
}
