/*
 * Converts dp to pixels with the display metrics of the context's resources; 10 dp at density 2
 * gives 20 pixels.
 */
package com.dordatec.components.view.tilelayout.utils;

import android.content.Context;
import android.util.TypedValue;

public class ViewUtils {

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
