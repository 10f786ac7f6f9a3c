/*
 * Shows long-duration toasts from a resource id or a string, using the application context wrapped
 * once by CalligraphyContextWrapper when the class loads.
 */
package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.widget.Toast;

import com.zentetor.consumer.fx.application.FlirFxApplication;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Toaster {

	private static Context mContext = CalligraphyContextWrapper.wrap(FlirFxApplication.getContext());

	public static void show(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	public static void show(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
	}
}
