/*
 * Display and layout helpers. They give the screen size from an activity or any context, the
 * theme's action bar height, an orientation and layout choice driven by the is_tablet resource
 * flag, and a dp-to-pixel conversion. The tablet variants wrap the screen layout inside a shell
 * layout's main_content group.
 */
package com.zentetor.consumer.fx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.application.FlirFxApplication;

public class ScreenUtils {

    /**
     * Returns the size that Display.getSize reports for the default display, in pixels.
     */
    public static Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    } 
    
    /**
     * Gives the same result as the Activity overload, but reaches the default display through the
     * window service of any context.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;        
    }
    
    private static Point getSize(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }    
    
    /**
     * Gives the same result as getScreenSize(Context), built through the private getSize helper.
     */
    public static Point getScreenSizeContext(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = getSize(display);
        return size;
    }

    public static int getActionBarSize(Context context) {
        TypedValue tv = new TypedValue();
        // Returns 0 when the theme defines no actionBarSize attribute; otherwise the dimension is
        // converted to whole pixels with the context's display metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            return actionBarHeight;
        }
        return 0;
    }

    public static void setOrientation(Activity activity) {
        // Tablets follow the sensor between both landscape directions, while phones are locked to
        // portrait.
        if (activity.getResources().getBoolean(R.bool.is_tablet)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * On tablets, layoutResId is the shell, inflated with the container's layout params but not
     * attached. resId is inflated without a parent and added to the shell's main_content, which
     * must exist and be a ViewGroup. Phones get resId alone. The tablet check reads the
     * application context's resources, not the inflater's.
     */
    public static View inflateCorrectViewForFragment(LayoutInflater inflater, ViewGroup container, int resId, int layoutResId) {
        View contentView;
        if (FlirFxApplication.getContext().getResources().getBoolean(R.bool.is_tablet)) {
            contentView = inflater.inflate(layoutResId, container, false);
            View inContent = inflater.inflate(resId, null);
            ViewGroup contentGroup = (ViewGroup) contentView.findViewById(R.id.main_content);
            contentGroup.addView(inContent);
        } else {
            contentView = inflater.inflate(resId, container, false);
        }
        return contentView;
    }
    
    public static View getContentViewForActivity(Activity activity, int layoutId, int tabletLayoutId) {
        View contentView;
        if (FlirFxApplication.getContext().getResources().getBoolean(R.bool.is_tablet)) {            
            // Both views are inflated without a parent, so the returned view is not attached to
            // anything yet.
            contentView = activity.getLayoutInflater().inflate(tabletLayoutId, null);
            View inContent = activity.getLayoutInflater().inflate(layoutId, null);
            ViewGroup contentGroup = (ViewGroup) contentView.findViewById(R.id.main_content);
            contentGroup.addView(inContent);
        } else {
            contentView = activity.getLayoutInflater().inflate(layoutId, null);
        }
        return contentView;
    }

    public static float dpToPx(int dp) {
        // Uses system resources, so the density is the device's rather than any context override;
        // for example, 16 dp at density 2.0 gives 32.0.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
