/*
 * Text helpers that apply a custom font span to a whole string, restrict an EditText to letters
 * and digits, read the app's version name and format a zoom factor.
 */
package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.EditText;

import com.zentetor.consumer.fx.application.FlirFxApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    private static final String LOG_TAG = StringUtils.class.getSimpleName();

	public static SpannableString getTextCustomFont(Context context, String appName, String fontPath) {
		SpannableString builtText = new SpannableString(appName);
		TypefaceSpan typefaceSpan = new TypefaceSpan(context, fontPath);
		builtText.setSpan(typefaceSpan, 0, builtText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builtText;
	}

	public static void addAlphaNumericFilter(EditText editText) {
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Returning an empty string drops the whole inserted chunk if any character fails,
				// so pasting "ab-c" inserts nothing; returning null keeps the input as typed.
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};
		InputFilter[] filters = editText.getFilters();
		// The new filter is appended, so filters already on the field, such as a length limit,
		// keep running.
		List<InputFilter> filtersList = new ArrayList<InputFilter>(Arrays.asList(filters));
		filtersList.add(filter);
		editText.setFilters(filtersList.toArray(new InputFilter[filtersList.size()]));
	}

    public static String getAppVersionName() {
        try {
            Context context = FlirFxApplication.getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed to get app version name, " + e.getMessage());
        }
        // Returns an empty string when the package info cannot be read.
        return "";
    }

    public static String getZoomLevelString(float zoomLevel) {
        String zoomString = "x";
        // Formats with one decimal in the default locale: 2.0f gives "x2.0", or "x2,0" where the
        // locale uses a decimal comma.
        zoomString += String.format("%.1f", zoomLevel);
        return zoomString;
    }
}
