package com.zentetor.components.view.slidinglayer;

import android.content.Context;

public class DisplayTools {

	/**
	 * Converts a dp value to a pixel value that is display dependent
	 * 
	 * @param dps The dps to convert to pixels
	 * @return A value in pixels
	 */
	public static float convertDpiToPixels(Context context, float dps) {
		// Example: 10 dp at density 2.0 gives 20 px.
		return dps * getDensity(context);
	}

	/**
	 * Converts pixels value to a dp value that is display dependent
	 * 
	 * @param pixels The pixels to convert to dps
	 * @return A value in dps that is display dependent
	 */
	public static float convertPixelsToDpi(Context context, float pixels) {
		// Inverse of convertDpiToPixels: 20 px at density 2.0 gives 10 dp. A density of 0 would
		// divide by zero.
		return pixels / getDensity(context);
	}

	/**
	 * Get the display density scale factor for a specific context
	 * 
	 * @param context The context to get the density of
	 * @return The display density scale factor
	 */
	private static float getDensity(Context context) {
		// Reads the context's current display metrics, so results follow that context's
		// configuration.
		return context.getResources().getDisplayMetrics().density;
	}
}
