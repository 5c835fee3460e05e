/*
 * Builds and queries a restaurant's pickup and delivery hours. The JSON constructor reads a
 * fulfillment object whose delivery and pickup parts each hold weekly display_hours, keyed by day
 * name, and dated hours, keyed by a yyyy-MM-dd date that is turned into a day name; both become
 * CNRestaurantHours entries, one per time range. The plain getters return the display arrays,
 * while the per-day lookups filter the dated arrays by Java Calendar day and sort them by start
 * time.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.util.DateUtils;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CNRestaurantHoursCollective {
    @SerializedName("display_delivery_hours")
    private CNRestaurantHours[] displayDeliveryHours;

    @SerializedName("delivery_hours")
    private CNRestaurantHours[] deliveryHours;

    @SerializedName("display_pickup_hours")
    private CNRestaurantHours[] displayPickUpHours;

    @SerializedName("pickup_hours")
    private CNRestaurantHours[] pickUpHours;

    /**
     * A part that is missing or null, or an hours array that is empty, leaves its field null; the
     * checks at the end then swap each null for an empty array so the lookups can loop without
     * null checks.
     */
    public CNRestaurantHoursCollective(JSONObject fulfillment) throws JSONException {
        if (fulfillment.has("delivery") && !fulfillment.isNull("delivery")) {
            JSONObject delivery = fulfillment.getJSONObject("delivery");

            // getJSONArray throws JSONException if the key holds something other than an array.
            if (delivery.has("display_hours") && delivery.getJSONArray("display_hours").length() > 0) {
                this.displayDeliveryHours = this.createCollection(delivery.getJSONArray("display_hours"));
            }

            if (delivery.has("hours") && delivery.getJSONArray("hours").length() > 0) {
                this.deliveryHours = this.createHourCollection(delivery.getJSONArray("hours"));
            }
        }

        if (fulfillment.has("pickup") && !fulfillment.isNull("pickup")) {
            JSONObject pickup = fulfillment.getJSONObject("pickup");

            if (pickup.has("display_hours") && pickup.getJSONArray("display_hours").length() > 0) {
                this.displayPickUpHours = this.createCollection(pickup.getJSONArray("display_hours"));
            }

            if (pickup.has("hours") && pickup.getJSONArray("hours").length() > 0) {
                this.pickUpHours = this.createHourCollection(pickup.getJSONArray("hours"));
            }
        }

        if (this.displayPickUpHours == null) {
            this.displayPickUpHours = new CNRestaurantHours[0];
        }

        if (this.displayDeliveryHours == null) {
            this.displayDeliveryHours = new CNRestaurantHours[0];
        }

        if (this.deliveryHours == null) {
            this.deliveryHours = new CNRestaurantHours[0];
        }

        if (this.pickUpHours == null) {
            this.pickUpHours = new CNRestaurantHours[0];
        }
    }

    /**
     * Each element supplies a "dow" name and a "ranges" array; one entry is made per range, so a
     * day with two ranges yields two entries sharing that day.
     */
    private CNRestaurantHours[] createCollection (JSONArray hours) throws JSONException {
        ArrayList<CNRestaurantHours> list = new ArrayList<>();

        JSONObject data;
        JSONObject range;

        for (int i = 0; i < hours.length(); i++) {
            data = hours.getJSONObject(i);
            JSONArray ranges = data.getJSONArray("ranges");

            for (int c = 0; c < ranges.length(); c++) {
                range = ranges.getJSONObject(c);

                CNRestaurantHours model = new CNRestaurantHours(
                        data.getString("dow"), range.getString("to"),
                        range.getString("from"));

                list.add(model);
            }
        }

        return list.toArray(new CNRestaurantHours[list.size()]);
    }

    /**
     * Works like createCollection, but takes the day from each element's "date"; if that date does
     * not parse, the stack trace is printed and the ranges are built with an empty day name.
     */
    private CNRestaurantHours[] createHourCollection (JSONArray hours) throws JSONException {
        ArrayList<CNRestaurantHours> list = new ArrayList<>();

        JSONObject data;
        JSONObject range;

        for (int i = 0; i < hours.length(); i++) {
            data = hours.getJSONObject(i);
            JSONArray ranges = data.getJSONArray("ranges");
            String dateString = data.getString("date");
            String dow = "";

            // Parses with the device's default time zone and locale.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = parser.parse(dateString);
                // the day's English name, as CNRestaurantHours reads it
                dow = DateUtils.formatDate(date, "EEEE", Locale.US);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            for (int c = 0; c < ranges.length(); c++) {
                range = ranges.getJSONObject(c);

                CNRestaurantHours model = new CNRestaurantHours(
                        dow, range.getString("to"), range.getString("from"));

                list.add(model);
            }
        }

        return list.toArray(new CNRestaurantHours[list.size()]);
    }

    /**
     * Returns the display array, not deliveryHours; getPickUpHours below makes the same split.
     */
    public CNRestaurantHours[] getDeliveryHours() {
        return this.displayDeliveryHours;
    }

    public CNRestaurantHours[] getPickUpHours() {
        return this.displayPickUpHours;
    }

    /**
     * Matches getJavaCalendarDayID against the given Calendar day, for example Calendar.MONDAY
     * (2).
     */
    public CNRestaurantHours[] getDeliveryHoursForDayOfWeek (int dayOfWeek) {
        ArrayList<CNRestaurantHours> hours = new ArrayList<>();

        for (int i = 0; i < this.deliveryHours.length; i++) {
            if (this.deliveryHours[i].getJavaCalendarDayID() == dayOfWeek) {
                hours.add(this.deliveryHours[i]);
            }
        }

        // Sorting uses each entry's absolute start Date, which CNRestaurantHours places on the
        // next occurrence of its weekday counted from the day it was built, so the order reflects
        // that date as well as the hour.
        if (hours.size() > 1) {
            Collections.sort(hours, CNRestaurantHours.getSorter());
        }

        return hours.toArray(new CNRestaurantHours[hours.size()]);
    }

    /*
     * Returns the delivery hours for the specified day of the week
     * and for the previous day of the week, sorted by start time.
     */
    public CNRestaurantHours[] getDeliveryHoursForDayOfWeekAndPreviousDay (int dayOfWeek) {
        ArrayList<CNRestaurantHours> hours = new ArrayList<>();

        int priorDayOfWeek;

        // Calendar days run from SUNDAY (1) to SATURDAY (7), so the prior day wraps: SUNDAY gives
        // SATURDAY, and MONDAY (2) gives SUNDAY (1).
        if (dayOfWeek > Calendar.SUNDAY) {
            priorDayOfWeek = dayOfWeek - 1;
        }
        else {
            priorDayOfWeek = Calendar.SATURDAY;
        }

        for (int i = 0; i < this.deliveryHours.length; i++) {
            if (this.deliveryHours[i].getJavaCalendarDayID() == dayOfWeek || this.deliveryHours[i].getJavaCalendarDayID() == priorDayOfWeek) {
                hours.add(this.deliveryHours[i]);
            }
        }

        // If the entries were built on a Monday, Sunday's entries fall six days ahead and sort
        // after Monday's, not before them.
        if (hours.size() > 1) {
            Collections.sort(hours, CNRestaurantHours.getSorter());
        }

        return hours.toArray(new CNRestaurantHours[hours.size()]);
    }

    /**
     * Applies the same filter and sort as getDeliveryHoursForDayOfWeek, over the dated pickup
     * hours.
     */
    public CNRestaurantHours[] getPickupHoursForDayOfWeek (int dayOfWeek) {
        ArrayList<CNRestaurantHours> hours = new ArrayList<>();

        for (int i = 0; i < this.pickUpHours.length; i++) {
            if (this.pickUpHours[i].getJavaCalendarDayID() == dayOfWeek) {
                hours.add(this.pickUpHours[i]);
            }
        }

        if (hours.size() > 1) {
            Collections.sort(hours, CNRestaurantHours.getSorter());
        }

        return hours.toArray(new CNRestaurantHours[hours.size()]);
    }

    /*
     * Returns the pickup hours for the specified day of the week
     * and for the previous day of the week, sorted by start time.
     */
    public CNRestaurantHours[] getPickupHoursForDayOfWeekAndPreviousDay (int dayOfWeek) {
        ArrayList<CNRestaurantHours> hours = new ArrayList<>();

        int priorDayOfWeek;

        // Uses the same Sunday-to-Saturday wrap as the delivery version.
        if (dayOfWeek > Calendar.SUNDAY) {
            priorDayOfWeek = dayOfWeek - 1;
        }
        else {
            priorDayOfWeek = Calendar.SATURDAY;
        }

        for (int i = 0; i < this.pickUpHours.length; i++) {
            if (this.pickUpHours[i].getJavaCalendarDayID() == dayOfWeek || this.pickUpHours[i].getJavaCalendarDayID() == priorDayOfWeek) {
                hours.add(this.pickUpHours[i]);
            }
        }

        if (hours.size() > 1) {
            Collections.sort(hours, CNRestaurantHours.getSorter());
        }

        return hours.toArray(new CNRestaurantHours[hours.size()]);
    }

    /**
     * Leaves all four arrays null, unlike the JSON constructor, which ends with at least empty
     * arrays.
     */
    public CNRestaurantHoursCollective() {

    }
}
