/*
 * Process-wide switch for Android logging: d, v and e forward to android.util.Log only while the
 * shared static flag is on, and it starts off.
 */
package com.dordatec.components.view.tilelayout.utils;

import android.util.Log;

public class Logger {

	private static boolean mIsEnabled = false;
	
	public static void setEnabled(boolean isEnabled){
		mIsEnabled = isEnabled;
	}
	
	public static void d(String tag, String msg){
		if(mIsEnabled){
			Log.d(tag, msg);
		}
	}
	
	public static void v(String tag, String msg){
		if(mIsEnabled){
			Log.v(tag, msg);
		}
	}
	
	public static void e(String tag, String msg){
		if(mIsEnabled){
			Log.e(tag, msg);
		}
	}
}
