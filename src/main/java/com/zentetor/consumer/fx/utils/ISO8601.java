package com.zentetor.consumer.fx.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class ISO8601 {

    private static final String LOG_TAG = ISO8601.class.getSimpleName();
    
    /**
     * Format a Calendar as ISO8601 string.
     */
    public static String fromCalendar(final Calendar calendar) {
        Date date = calendar.getTime();
        // Z writes the offset as +hhmm at positions 19 to 23, and the colon is put after the hour:
        // "+0200" becomes "+02:00".
        String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
        // The pattern uses the default time zone, not the calendar's own zone.
        return formatted.substring(0, 22) + ":" + formatted.substring(22);
    }
    
    /**
     * Format a Calendar as ISO8601 string with a zeroed time zone offset.
     */
    public static String fromCalendarWithoutTimeZone(final Calendar calendar) {
        Date date = calendar.getTime();
        // The offset is replaced by "+00:00" while the local wall clock time is kept, so the
        // instant shifts unless the default zone is UTC.
        String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(date);
        // Keeps "yyyy-MM-ddTHH:mm:ss" plus the sign, which is the first 20 characters.
        return formatted.substring(0, 20) + "00:00";
    }
    
    /**
     * Current time into string
     */
    public static String now() {
        return fromCalendar(GregorianCalendar.getInstance());
    }

    /**
     * Current UTC time into string
     */
    public static String nowUtc() {
    	
    	Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        SimpleDateFormat format =new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        format.setTimeZone(TimeZone.getTimeZone("utc"));
        String formatted = format.format(date);
        return formatted.substring(0, 20) + "00:00";

    }
    
    /**
     * Parse an ISO8601 string into a Calendar.
     */
    public static Calendar toCalendar(final String f_iso) {
        Calendar calendar = GregorianCalendar.getInstance();
        ISO8601.updateCalendar(f_iso, calendar);
        return calendar;
    }

	private static void updateCalendar(final String f_iso, Calendar cal) {
		try {
			// A trailing Z is turned into an explicit zero offset so the Z pattern can parse it.
			String iso = f_iso.replace("Z", "+00:00");
			if (iso.contains(".")) {
				// Fractional seconds are dropped together with any offset that follows them, and
				// the time is then read as UTC.
				iso = iso.substring(0, iso.indexOf(".")) + "+00:00";
			}
			// Removes the colon at index 22 so "+02:00" becomes the "+0200" form SimpleDateFormat
			// expects; shorter input throws and is caught.
			iso = iso.substring(0, 22) + iso.substring(23);  // take out the :
			Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(iso);
			cal.setTime(date);
		} catch (Exception e) {
			Logger.e(LOG_TAG, "failed parsing iso8601 to calendar, " + e.getMessage());
		}
	}

    /**
     * Parse an ISO8601 string into a Calendar of the given time zone.
     */
    public static Calendar toCalendar(final String f_iso, final String timeZone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        ISO8601.updateCalendar(f_iso, calendar);
        return calendar;
    }
    
    /**
     * Parse an ISO8601 string into a Calendar, with the local time zone offset removed.
     */
    public static Calendar toCalednarWithoutTimezone(final String f_iso) {
		Calendar calendar = Calendar.getInstance();
        try {
            String iso = f_iso.replace("Z", "+00:00");
            if (iso.contains(".")) {
                iso = iso.substring(0, iso.indexOf(".")) + "+00:00";
            }
            iso = iso.substring(0, 22) + iso.substring(23);  // take out the :
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(iso);
            calendar = getCalendarByDate(date);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed parsing iso8601 to calendar without timezone, " + e.getMessage());
        }
        return calendar;
    }

	private static Calendar getCalendarByDate(Date date) {
		Calendar cal = GregorianCalendar.getInstance() ;
		cal.setTime(date);
		
		// The offset is read from Date.toString(), so its format decides what is found here.
		String dateStr = date.toString() ;
		// the offset found in the date's string form is taken back out
		int sign = -1;
		//e.g. +02:00
		int index = dateStr.indexOf("+") ;
		if (index == -1) {
			index = dateStr.indexOf("-");
		    sign = 1;
		}
		
		// Reads five characters after the sign, as in "02:00", and applies hours and minutes with
		// the opposite sign.
		String dateTimezoneStr = dateStr.substring(index+1, index+1+4+1);
		int hour = Integer.parseInt(dateTimezoneStr.substring(0,2)) * sign;
		int min = Integer.parseInt(dateTimezoneStr.substring(3,5))* sign;
		cal.add(Calendar.HOUR_OF_DAY, hour);
		cal.add(Calendar.MINUTE, min);
		return cal;
	}

}
