/*
 * Maps a battery level to a background drawable on an ImageView, splitting 0 to 100 into ten
 * buckets of ten, with the value -1 selecting a disabled image.
 */
package com.zentetor.consumer.fx.utils;

import android.widget.ImageView;

import com.zentetor.consumer.fx.R;

public class ImageViewSetter {

	/**
	 * Sentinel checked before the ranges; values below -1 or above 100 match no branch and leave
	 * the current background in place.
	 */
	public static final int BATTERY_DISABLED = -1;

	public static void setBatteryImage(ImageView batteryImage, int value) {
		if(value == BATTERY_DISABLED) {
			batteryImage.setBackgroundResource(R.drawable.battery_disabled);

		} else if(value >= 0 && value <= 10) {
			// Buckets include their upper bound, so 10 gives battery_10 and 11 gives battery_20; 0
			// also falls here.
			batteryImage.setBackgroundResource(R.drawable.battery_10);

		} else if(value > 10 && value <= 20) {
			batteryImage.setBackgroundResource(R.drawable.battery_20);

		} else if(value > 20 && value <= 30) {
			batteryImage.setBackgroundResource(R.drawable.battery_30);

		} else if(value > 30 && value <= 40) {
			batteryImage.setBackgroundResource(R.drawable.battery_40);

		} else if(value > 40 && value <= 50) {
			batteryImage.setBackgroundResource(R.drawable.battery_50);

		} else if(value > 50 && value <= 60) {
			batteryImage.setBackgroundResource(R.drawable.battery_60);

		} else if(value > 60 && value <= 70) {
			batteryImage.setBackgroundResource(R.drawable.battery_70);

		} else if(value > 70 && value <= 80) {
			batteryImage.setBackgroundResource(R.drawable.battery_80);

		} else if(value > 80 && value <= 90) {
			batteryImage.setBackgroundResource(R.drawable.battery_90);

		} else if(value > 90 && value <= 100) {
			batteryImage.setBackgroundResource(R.drawable.battery_100);
		}

	}

}
