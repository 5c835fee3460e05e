package com.garrero.booiespizza.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	// Restaurant hours are given as 24 hour times, such as "17:30"
	private static final String TIME_FORMAT = "HH:mm";

	public static String formatDate(Date date, String format, Locale locale) {
		// A new SimpleDateFormat on each call, as one instance must not be shared between threads.
		return new SimpleDateFormat(format, locale).format(date);
	}

	/**
	 * @param dayName a day name, such as "Monday" or "Mon"
	 * @return the Calendar.DAY_OF_WEEK of the day
	 */
	public static int parseDayOfWeek(String dayName, Locale locale) throws ParseException {
		// When parsing, SimpleDateFormat accepts both full and short day names, but only in the
		// locale's language.
		return parse(dayName, "EEEE", locale).get(Calendar.DAY_OF_WEEK);
	}

	public static int parseHours(String time, Locale locale) throws ParseException {
		return parse(time, TIME_FORMAT, locale).get(Calendar.HOUR_OF_DAY);
	}

	public static int parseMinutes(String time, Locale locale) throws ParseException {
		return parse(time, TIME_FORMAT, locale).get(Calendar.MINUTE);
	}

	private static Calendar parse(String text, String format, Locale locale) throws ParseException {
		// The Calendar and the format both use the default time zone, so "17:30" reads back as
		// hour 17 and minute 30.
		Calendar calendar = Calendar.getInstance(locale);
		calendar.setTime(new SimpleDateFormat(format, locale).parse(text));
		return calendar;
	}
}
