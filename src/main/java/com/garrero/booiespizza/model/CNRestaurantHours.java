package com.garrero.booiespizza.model;

import android.util.Log;

import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * One open range on a given day, pinned to real dates within the seven days counted from
 * construction time.
 */
public class CNRestaurantHours {
    private Date to;
    private Date from;
    private int javaCalendarDayID;
    private String dayOfWeek;

    /**
     * Orders by start instant. It compares explicitly rather than subtracting, because the long
     * difference would not fit the int return.
     */
    private static Comparator<CNRestaurantHours> sorter = new Comparator<CNRestaurantHours>() {
        public int compare(CNRestaurantHours el1, CNRestaurantHours el2) {
            long compValue1 = el1.getFrom().getTime();
            long compValue2 = el2.getFrom().getTime();

            return compValue1 < compValue2 ? -1 : compValue1 > compValue2 ? 1 : 0;
        }
    };

    public static Comparator<CNRestaurantHours> getSorter() {
        return sorter;
    }

    public CNRestaurantHours(String dayOfWeek, String to, String from) {
        Locale locale = GarreRoApplication.getLocale();

        this.dayOfWeek = dayOfWeek;

        Date currentTime = new Date();

        // First, create calendar object. Then, set the seconds and milliseconds
        // to zero for the current date/time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Third, grab the current day of the week.
        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        // Fourth, grab the specified day of the week, converting it to a Java calendar enum
        // value.
        int specifiedDayOfWeek = 0;
        // On a parse failure the day ID stays 0, which matches no Calendar day constant.
        try {
            specifiedDayOfWeek = DateUtils.parseDayOfWeek(dayOfWeek, Locale.US);
        }
        catch (ParseException ex) {
            Log.e(ex.getClass().toString(), ex.getMessage());
        }

        this.javaCalendarDayID = specifiedDayOfWeek;

        // Fifth, derive the day offset, wrapping around to the following week
        // when the specified day of week lies before the current one.
        int dayOffset = specifiedDayOfWeek - currentDayOfWeek;

        // Example: built on a Wednesday (4), Monday (2) gives -2, so 5 days ahead. The same day
        // gives 0, which means today.
        if (dayOffset < 0) {
            dayOffset = dayOffset + 7;
        }

        // Sixth, add the required number of days to create the new date object with the
        // specified day of week. Zero out the seconds and milliseconds.
        calendar.add(Calendar.DAY_OF_WEEK, dayOffset);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        // Seventh, parse the restaurant's time for to: value, then set the date object.
        try {
            calendar.set(Calendar.HOUR_OF_DAY, DateUtils.parseHours(to, locale));
            calendar.set(Calendar.MINUTE, DateUtils.parseMinutes(to, locale));
        }
        catch (ParseException ex) {
            Log.e(ex.getClass().toString(), ex.getMessage());
        }

        this.to = calendar.getTime();

        // Eighth, restore calendar to the current date/time, add in the offset again,
        // then set the seconds and milliseconds to zero.
        calendar.setTime(currentTime);
        // Starting over from now means a failed parse of from keeps the current hour and minute,
        // not those of to.
        calendar.add(Calendar.DAY_OF_WEEK, dayOffset);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);

        // Ninth, parse the restaurant's time for from: value, then set the date object.
        try {
            calendar.set(Calendar.HOUR_OF_DAY, DateUtils.parseHours(from, locale));
            calendar.set(Calendar.MINUTE, DateUtils.parseMinutes(from, locale));
        }
        catch (ParseException ex) {
            Log.e(ex.getClass().toString(), ex.getMessage());
        }

        this.from = calendar.getTime();
    }

    public int getJavaCalendarDayID () {
        return this.javaCalendarDayID;
    }

    public Date getFrom() {
        return this.from;
    }

    public Date getTo() {
        return this.to;
    }

    public String getDayOfWeek() {
        return this.dayOfWeek;
    }
}
