/*
 * Static helpers that turn epoch milliseconds into display text: relative day labels, a time with
 * a today or yesterday label, fixed-pattern dates, 12-hour times and minute-second durations.
 * formatRelativeDay reads the localized today and yesterday strings from app resources once and
 * keeps them in static fields. Other helpers build a Calendar from a map of fields or move a Date
 * to the start or end of its day in the default time zone.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Date and time utils.
 * 
 */
public class DateTimeUtils {
	/**
	 * Shared by formatDateMMddyyyy; it prints the month, day and four-digit year joined by dashes.
	 */
	private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"MM-dd-yyyy");
	/**
	 * Filled from R.string.yesterday and R.string.today on first use and kept until the process
	 * ends.
	 */
	private static String cachedYesterday = null;
	private static String cachedToday = null;

	/**
	 * English labels of getRelativeTimeSpanString for today and yesterday.
	 */
	private static String yesterdayText = "yesterday";
	private static String todayText = "today";
	private static String zeroDaysAgoText = "0 days ago";
	
	/**
	 * Returns formatted date string.
	 * 
	 * @param time
	 * @return today, yesterday, "dd MMMM" in the current year or "dd MMMM yyyy" otherwise
	 */
	public static String formatRelativeDay(long time) {
		Calendar messageCal = Calendar.getInstance();
		messageCal.setTimeInMillis(time);
		Calendar nowCal = Calendar.getInstance();
		String retVal = null;
		int thisYear = nowCal.get(Calendar.YEAR);
		int targetYear = messageCal.get(Calendar.YEAR);
		// A different year gets the full date with its year; same-year dates are labelled today,
		// yesterday, or day and month.
		if(thisYear != targetYear) {
			retVal = DateFormat.format("dd MMMM yyyy", messageCal).toString();

		} else {
			if (cachedToday  == null) {
				cachedToday  = WelravoApp.getAppContext().getResources().getString(R.string.today);
			}
			if (cachedYesterday == null) {
				cachedYesterday = WelravoApp.getAppContext().getResources().getString(R.string.yesterday);
			}
			// This string is only checked for being non-empty; the label itself is chosen from the
			// calendar fields below.
			String datetimeString = DateUtils.getRelativeTimeSpanString(time, nowCal.getTimeInMillis(), DateUtils.DAY_IN_MILLIS).toString();

			if (!TextUtils.isEmpty(datetimeString)) {
				datetimeString = datetimeString.toLowerCase();
				// Today and yesterday are picked by calendar day, whatever the language.
				if ( messageCal.get(Calendar.DAY_OF_YEAR) != nowCal.get(Calendar.DAY_OF_YEAR) ) {
					// DAY_OF_YEAR minus one is enough here: on the first day of a year, the
					// previous day belongs to another year and is already handled by the full-date
					// branch above.
					if (messageCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR) - 1) {
						retVal = cachedYesterday;
					} else {
						retVal = DateFormat.format("dd MMMM", messageCal).toString();
					}
				} else {
					retVal = cachedToday;
				}
			} else {
				retVal = DateFormat.format("dd MMMM", messageCal).toString();
			}
		}
		return retVal;
	}

	public static String getRelativeDateString(Context context, Long time) {
		// One-minute resolution, with full dates shown past a week; only the text before the first
		// comma is returned, dropping the time of day that follows it.
		CharSequence aRetDateString = DateUtils.getRelativeDateTimeString(context, time, 60 * 1000, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
		String aDate[] = ((String) aRetDateString).split(",");
		
		return aDate[0];
	}
	
	
	public static String formatDateMMddyyyy(Long time){
		Calendar cal = Calendar.getInstance();
	    cal.setTimeInMillis(time);
	    return dateFormat.format(cal.getTime());
	}
	
	public static Calendar parseCalendar(HashMap<String,Object> obj){
		if(obj == null)
			return null;
		Calendar cal = Calendar.getInstance();
		// Every key must be present, since a missing one throws NullPointerException on toString;
		// month goes straight to Calendar.set, which counts months from 0, and milliseconds keep
		// the current time's value.
		Integer year = Integer.valueOf(obj.get("year").toString());
		Integer month = Integer.valueOf(obj.get("month").toString());
		Integer dayOfMonth = Integer.valueOf(obj.get("dayOfMonth").toString());
		Integer hourOfDay =  Integer.valueOf(obj.get("hourOfDay").toString());
		Integer minute =  Integer.valueOf(obj.get("minute").toString());
		Integer second =  Integer.valueOf(obj.get("second").toString());
		cal.set(year, month, dayOfMonth, hourOfDay, minute, second);
		return cal;
	}
	
	public static Date getStartOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		Date newDate = new Date();
		newDate = date;
		cal.setTime(newDate);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
	
	public static Date getEndOfDay(Date date) {
		return endOfDay(date);
	}

	public static Date endOfDay(Date date) {
		Calendar cal = Calendar.getInstance();
		Date newDate = new Date();
		newDate = date;
		cal.setTime(newDate);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		// End of day is 23:59:59.000 in the default time zone.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/* Returns the time alone for today, "time, yesterday" for yesterday, else "time, date" */
	public static String getTimeStringWith2DaysTransition2(Context context, Long date) {
		String lDateStr = "";
		try {
			Long currentDate = new Date().getTime();
			Long diff = currentDate - date;
			// Relative days within two days, full dates beyond that; the result has the form "day,
			// time" and is split and swapped into "time, day".
			CharSequence aRetDateString = DateUtils.getRelativeDateTimeString(context, date, 60 * 1000, DateUtils.DAY_IN_MILLIS*2,
				DateUtils.FORMAT_ABBREV_RELATIVE);
			String aDate[] = ((String) aRetDateString).split(",");
			// A result without a comma makes aDate[1] throw, and the catch turns that into an
			// empty string.
			lDateStr = aDate[1] + ", " + aDate[0];

			// Within 24 hours the calendar date decides: the same DATE shows the time alone, a
			// different one adds the yesterday label, e.g. sent at 23:00 and read at 01:00.
			if (diff < DateUtils.DAY_IN_MILLIS) {
				Calendar cal = Calendar.getInstance();
				// Set the corresponding millis in the calendar object
				cal.setTimeInMillis(currentDate);
				int currentDay = cal.get(Calendar.DATE);
				cal.setTimeInMillis(date);
				if (currentDay != cal.get(Calendar.DATE)) {
					lDateStr = aDate[1] + ", " + context.getResources().getString(R.string.yesterday);
				}
				else
					lDateStr = aDate[1];
			}

		}
		catch (Exception e) {
			if (Engine.debugLog) {
				Engine.getInstance().getLogger().error("getTimeStringWith2DaysTransition() : Exception " + e.toString());
				e.printStackTrace();
			}
			lDateStr = "";
		}

		return lDateStr;
	}

	/**
	 * Formats the time argument directly in the default time zone, e.g. 14:05 gives "2:05 PM" in
	 * English.
	 */
	public static String formatTime12h(long time) {
		Calendar messageCal = Calendar.getInstance();
		messageCal.setTimeInMillis(time);
		return DateFormat.format("h:mm a", time).toString();
	}

	/**
	 * Example: 125 seconds gives 2 minutes and 125 - 120 = 5 seconds, so "2m 5s"; hours are not
	 * split out, so 3700 gives "61m 40s".
	 */
	public static String formatDuration(long seconds) {
		return String.format("%dm %ds",
				TimeUnit.SECONDS.toMinutes(seconds),
				TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(seconds)));
	}
	
}
