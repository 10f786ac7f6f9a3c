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
				// Fractional seconds are dropped and any offset that follows them is kept; without
				// one the time is read as UTC.
				iso = dropFraction(iso);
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
                iso = dropFraction(iso);
            }
            iso = iso.substring(0, 22) + iso.substring(23);  // take out the :
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(iso);
            calendar = getCalendarByDate(date);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "failed parsing iso8601 to calendar without timezone, " + e.getMessage());
        }
        return calendar;
    }

	private static String dropFraction(String iso) {
		int dot = iso.indexOf(".");
		int end = dot + 1;
		while (end < iso.length() && Character.isDigit(iso.charAt(end))) {
			end++;
		}
		return iso.substring(0, dot) + (end < iso.length() ? iso.substring(end) : "+00:00");
	}

	private static Calendar getCalendarByDate(Date date) {
		Calendar cal = GregorianCalendar.getInstance() ;
		cal.setTime(date);
		
		// The offset of the default time zone at this instant is taken back out.
		int offset = TimeZone.getDefault().getOffset(date.getTime());
		// Applies hours and minutes of the offset with the opposite sign.
		int hour = -(offset / 3600000);
		int min = -((offset / 60000) % 60);
		cal.add(Calendar.HOUR_OF_DAY, hour);
		cal.add(Calendar.MINUTE, min);
		return cal;
	}

}
