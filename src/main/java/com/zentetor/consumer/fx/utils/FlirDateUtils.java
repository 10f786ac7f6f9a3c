package com.zentetor.consumer.fx.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.zentetor.consumer.fx.application.FlirFxApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Utility class for Flir date
 * calculations
 * 
 * 
 */
public class FlirDateUtils {

	private static final String LOG_TAG = FlirDateUtils.class.getSimpleName();
	private static final int HOURS_1 = 60 * 60 * 1000; // hour in milliseconds
	private static java.text.DateFormat mTimeFormat;
	private static java.text.DateFormat mDateFormat;

	static {
		try {
			Context context = FlirFxApplication.getContext();
			mTimeFormat = DateFormat.getTimeFormat(context);
			mDateFormat = DateFormat.getDateFormat(context);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "failed to get localized time settings, " + e.getMessage());
		}
	}

	/**
	 * @return a string representing the date part of a calendar, using pattern: MM/dd/yy
	 */
	public static String toDateString(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * @return a string representing the date part of a calendar, using pattern: MM/dd/yyyy
	 */
	public static String toLongDateString(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * @return a string representing the time part of a calendar, using pattern: hh:mm
	 */
	public static String toTimeString(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat("hh:mm", Locale.getDefault());
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}
	

	/**
	 * @return a string representing the time part of a calendar, using user local settings
	 */
	public static String toTimeStringLocalized(Calendar calendar) {
		// The shared format is mutated per call, so concurrent callers with different time zones
		// can interleave; the zone of the last caller sticks.
		mTimeFormat.setTimeZone(calendar.getTimeZone());	
		return mTimeFormat.format(calendar.getTime());
	}


	/**
	 * @return a string representing the date part of a calendar, using user local settings
	 */
	public static String toDateStringLocalized(Calendar calendar) {
		mDateFormat.setTimeZone(calendar.getTimeZone());	
		return mDateFormat.format(calendar.getTime());
	}



	/**
	 * @return the AM/PM as a string, based on the current locale. Can be e.g. in Hebrew, English etc..
	 */
	public static String toAmPmString(Calendar calendar) {
		SimpleDateFormat format = new SimpleDateFormat("a", Locale.getDefault());
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}

	/**
	 * @return true if a calendar is representing today's date.
	 */
	public static boolean isToday(Calendar cal) {
		return DateUtils.isToday(cal.getTimeInMillis());
	}

	/**
	 * Whole seconds only; under a minute the seconds are not padded, so 5000 ms gives "00:5" and
	 * 65000 ms gives "1:5".
	 */
	public static String getVideoLength(float milliseconds) {
	    int duration = (int) (milliseconds/1000);
	    return (duration < 60) ? "00:" +duration : "" +(duration/60) +":" +(duration%60);
	}

	/**
	 * Function to convert milliseconds time to Timer Format Minutes:Seconds
	 * */
	public static String milliSecondsToTimer(long milliseconds) {
		// round up to a whole second
		if (milliseconds % 1000 != 0) {
			long rounded = milliseconds + 1000;
			milliseconds = rounded - (rounded % 1000);
		}

		// Minutes within the hour, so hours are dropped: 3,725,000 ms (1h 2m 5s) shows "02:05".
		long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds));
		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds));

		return String.format("%02d:%02d", minutes,seconds);
	}

	/**
	 * @return time zone offset, in the following pattern: +H:MM, example: -3:30
	 */
	public static String getTimeZoneOffset(TimeZone timezone) {
		// The offset is taken at the current instant, so daylight saving time is included for the
		// present moment only.
		int offset = timezone.getOffset(Calendar.getInstance().getTimeInMillis());
		int absOffset = Math.abs(offset);
		StringBuilder builder = new StringBuilder();
		if (offset < 0) {
			builder.append('-');
		} else {
			builder.append('+');
		}
		builder.append(absOffset / HOURS_1);
		builder.append(':');
		// Example: an offset of -12,600,000 ms gives 3 hours and 30 minutes, written "-3:30".
		int minutes = (absOffset / (1000 * 60)) % 60;

		if (minutes < 10) {
			builder.append('0');
		}

		builder.append(minutes);
		return builder.toString();

	}

	/**
	 * @return current timestamp in format Month_Day_Year_Hour_Minute
	 */
	public static String getCurrentTimestamp() {
		return getTimeStamp(Calendar.getInstance());
	}


	/**
	 * @return current timestamp in format Month_Day_Year_Hour_Minute
	 */
	public static String getCurrentTimestamp(String timeZone) {
		return getTimeStamp(Calendar.getInstance(TimeZone.getTimeZone(timeZone)));
	}

	/**
	 * Fields are not zero padded, so 5 March 2021 at 09:07 gives "3_5_2021_9_7".
	 */
	private static String getTimeStamp(Calendar calendar) {
		String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		String hours = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		String minutes = String.valueOf(calendar.get(Calendar.MINUTE));
		return String.format("%s_%s_%s_%s_%s", month, day, year, hours, minutes);
	}

}
