/*
 * Models a requested order time window: a preferred time, a start rounded down to the quarter
 * hour, and an end thirty minutes after the start. setDate drives everything. It sets the
 * preferred time and the rounded start and end, then runs updateContext. updateContext labels the
 * day as today, tomorrow or a weekday name and decides NOW or LATER against the clock. The window
 * travels as a Parcelable; the Context is not parcelled and is taken from the application on
 * restore.
 */
package com.garrero.booiespizza.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CNTimeWindow implements Parcelable {
    
    /**
     * Formats a date as twelve digits: four-digit year, then two-digit month, day, 24-hour hour
     * and minute.
     */
    private static final String API2_TIME_FORMAT = "%1$tY%1$tm%1$td%1$tH%1$tM";
    
	private String timeContext;
	private Relivance relivance;
	private Date startDate;
	private Date preferredDate;
	private Date endDate;
	private int startMinutes;
	private int startHours;
	private int preferredHours;
	private int preferredMinutes;
	/**
	 * Used only to read string resources in updateContext and toString.
	 */
	private Context context;
	private DayType dayType = DayType.TODAY;

	public static final Parcelable.Creator<CNTimeWindow> CREATOR =
	        new Parcelable.Creator<CNTimeWindow>() {

		@Override
		public CNTimeWindow createFromParcel(Parcel source) {
			return new CNTimeWindow(source);
		}

		@Override
		public CNTimeWindow[] newArray(int size) {
			return new CNTimeWindow[size];
		}
	};

	public enum Relivance {
		NOW,
        LATER
	}

    public enum DayType {
        TODAY,
        TOMORROW,
        ANOTHER_DAY
    }

	/**
	 * Preferred time becomes a copy of the rounded start, labelled today and NOW directly, without
	 * updateContext.
	 */
	public CNTimeWindow(Context context) {
		this.context = context;
		this.timeContext = context.getResources()
				.getString(R.string.mh_today);
		setStartDate(new Date());
		setPreferredDate((Date)startDate.clone());
		this.relivance = Relivance.NOW;
	}

	public CNTimeWindow(Context context, Date date) {
		this.context = context;
		setDate(date);
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
	 * every later field.
	 */
	private CNTimeWindow(Parcel in) {
	    context = GarreRoApplication.getAppContext();
		timeContext = in.readString();
		relivance = Relivance.valueOf(in.readString());
		startDate = (Date)in.readSerializable();
		preferredDate = (Date)in.readSerializable();
		endDate = (Date)in.readSerializable();
		startMinutes = in.readInt();
		startHours = in.readInt();
		preferredHours = in.readInt();
		preferredMinutes = in.readInt();
		dayType = DayType.valueOf(in.readString());
	}

	public void setDate(Date date) {
		setPreferredDate(date);
		setStartDate(date);
		updateContext();
	}

	/**
	 * Compares the preferred date's calendar day with today and with today plus one, where
	 * Calendar.add rolls month and year ends over.
	 */
	public void updateContext() {
	    Locale locale = GarreRoApplication.getLocale();
	    // Time context is Today, Tomorrow or the weekday name
		long currentTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);
		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		int currentMinute = calendar.get(Calendar.MINUTE);
		// Find possible next day
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		int nextDay = calendar.get(Calendar.DAY_OF_MONTH);
		int nextMonth = calendar.get(Calendar.MONTH);
		int nextYear = calendar.get(Calendar.YEAR);
		
		// Compare day and time
		calendar.setTime(preferredDate);
		if (currentDay == calendar.get(Calendar.DAY_OF_MONTH) &&
            currentMonth == calendar.get(Calendar.MONTH) &&
                currentYear == calendar.get(Calendar.YEAR)) {
			timeContext = context.getResources()
					.getString(R.string.mh_today);
			dayType = DayType.TODAY;
			// NOW only when the preferred time falls in the current hour at or before the current
			// minute. For example, at 18:40 a preferred 18:30 is NOW, while 18:45 or 17:30 is
			// LATER.
			if (currentHour == calendar.get(Calendar.HOUR_OF_DAY) &&
                    currentMinute >= calendar.get(Calendar.MINUTE)){
				relivance = Relivance.NOW;
			} else {
				relivance = Relivance.LATER;
			}
		} else if (nextDay == calendar.get(Calendar.DAY_OF_MONTH) &&
                nextMonth == calendar.get(Calendar.MONTH) &&
                    nextYear == calendar.get(Calendar.YEAR)){
			timeContext = context.getResources()
					.getString(R.string.mh_tomorrow);
			relivance = Relivance.LATER;
			dayType = DayType.TOMORROW;
		} else {
			timeContext = DateUtils.formatDate(
                    preferredDate,
                    "EEEE",
                    locale
            );
			relivance = Relivance.LATER;
			dayType = DayType.ANOTHER_DAY;
		}
	}

	public Date getStartDate() {
		return startDate;
	}
	/**
	 * Drops seconds and milliseconds and rounds down to the quarter hour: 10:37 gives a start of
	 * 10:30 and an end of 11:00.
	 */
	public void setStartDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		int minutes = calendar.get(Calendar.MINUTE);
		// Round down to the nearest quarter hour
		int modifier = minutes % 15;
		calendar.add(Calendar.MINUTE, -modifier);
		startHours = calendar.get(Calendar.HOUR_OF_DAY);
		startMinutes = calendar.get(Calendar.MINUTE);
		startDate = calendar.getTime();
		// End date is always 30 minutes after start date
		calendar.add(Calendar.MINUTE, 30);
		endDate = calendar.getTime();
	}
	/**
	 * No rounding here: the given Date object is stored as is, and the cached hours and minutes
	 * are read from it.
	 */
	private void setPreferredDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		preferredHours = calendar.get(Calendar.HOUR_OF_DAY);
		preferredMinutes = calendar.get(Calendar.MINUTE);
		preferredDate = date;
	}
	public Date getPreferredDate() {
		return preferredDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public String getTimeContext() {
		return timeContext;
	}
	public int getPreferredHours() {
		return preferredHours;
	}
	public int getPreferredMinutes() {
		return preferredMinutes;
	}
	public Relivance getRelivance() {
		return relivance;
	}
	public void setRelivance(Relivance relivance) {
		this.relivance = relivance;
	}

    /**
     * Uses the start date, so the text always lands on a quarter hour.
     */
    public String getApi20Formatted() {
        return String.format(
                Locale.US,
                API2_TIME_FORMAT,
                startDate
        );
    }
	
	/**
	 * Fills the time_window_format resource with the preferred date and that date plus 15 minutes.
	 */
	@Override
	public String toString() {
		Calendar c = Calendar.getInstance();
		c.setTime(getPreferredDate());
		c.add(Calendar.MINUTE, 15);

		return String.format(
                Locale.US,
                context.getResources()
                        .getString(R.string.time_window_format),
                preferredDate,
                c.getTime()
        );
    }
	
	/**
	 * Changes the hour on the preferred date and reruns setDate, so start, end and labels are
	 * recomputed; setPreferredMinutes does the same for minutes.
	 */
	public void setPreferredHours(int hours) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(preferredDate);
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		setDate(calendar.getTime());
	}
	public void setPreferredMinutes(int minutes) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(preferredDate);
		calendar.set(Calendar.MINUTE, minutes);
		setDate(calendar.getTime());
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Enums are written by name; the order must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(timeContext);
		dest.writeString(relivance.toString());
		dest.writeSerializable(startDate);
		dest.writeSerializable(preferredDate);
		dest.writeSerializable(endDate);
		dest.writeInt(startMinutes);
		dest.writeInt(startHours);
		dest.writeInt(preferredHours);
		dest.writeInt(preferredMinutes);
		dest.writeString(dayType.toString());
	}

    public boolean isTomorrow() {
        return dayType == DayType.TOMORROW;
    }

    public boolean isToday() {
        return dayType == DayType.TODAY;
    }
}
