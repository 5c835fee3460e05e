/*
 * Lists a restaurant's opening hours, one row per day, with the day name in upper case and the
 * times filled into a string-resource format. The row whose Calendar day matches today is
 * highlighted in bold with its own colors; other rows alternate between even and odd backgrounds.
 * LayoutModule sizes the text, margins and row height once it is ready.
 */
package com.garrero.booiespizza.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.model.CNRestaurantHours;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.mainscreens.MapActivity;
import com.garrero.booiespizza.view.module.LayoutModule;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MapHoursAdapter extends BaseAdapter {
    private CNRestaurantHours[] hours;
    private LayoutModule layoutModule;
    public static final float ROW_HEIGHT_RATIO = 0.05721831f;

    public MapHoursAdapter(CNRestaurantHours[] hours, LayoutModule layoutModule) {
        this.hours = hours;
        this.layoutModule = layoutModule;
    }

    @Override
    public int getCount() {
        return hours.length;
    }

    @Override
    public Object getItem(int position) {
        return hours[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) GarreRoApplication.getAppContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.map_hours_item, parent, false);
        }


        final View view = convertView;

        Resources r = GarreRoApplication.getAppContext().getResources();

        CNRestaurantHours hour = this.hours[position];

        final CNTextView day = (CNTextView) convertView.findViewById(R.id.map_dayname);
        // This local shadows the hours field, which is why the field is read through this.hours
        // above.
        final CNTextView hours = (CNTextView) convertView.findViewById(R.id.map_hours);

        // The day name is upper-cased using the app's locale.
        day.setText(hour.getDayOfWeek().toUpperCase(GarreRoApplication.getLocale()));

        String hourFormat = r.getString(R.string.ma_hours_format);
        // ma_hours_format receives the from and to values in that order, with Locale.US fixing how
        // numbers are written.
        String formattedHours = String.format(Locale.US, hourFormat, hour.getFrom(),
                hour.getTo());
        hours.setText(formattedHours);

        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);

        // the row may have shown today before: the other days' look first
        day.setTextColor(r.getColor(R.color.menu_title_dark));
        hours.setTextColor(r.getColor(R.color.menu_title_dark));
        day.setTypeface(Typeface.DEFAULT);
        hours.setTypeface(Typeface.DEFAULT);

        // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the row's day ID must use
        // the same numbering; on a Wednesday, the row with ID 4 is highlighted.
        if (calendar.get(Calendar.DAY_OF_WEEK) == hour.getJavaCalendarDayID()) {
            convertView.setBackgroundColor(r.getColor(R.color.map_hours_bg_today));
            day.setTextColor(r.getColor(R.color.map_hours_text_selected));
            hours.setTextColor(r.getColor(R.color.map_hours_text_selected));

            day.setCustomTypeface("fonts/BerninoSans-NarrowBold.otf");
            hours.setCustomTypeface("fonts/BerninoSans-NarrowBold.otf");
        } else if (position % 2 == 0) {
            convertView.setBackgroundColor(r.getColor(R.color.map_hours_bg_even));
        } else {
            convertView.setBackgroundColor(r.getColor(R.color.map_hours_bg_odd));
        }

        // This is applied on every bind, recycled rows included, and uses the same ratios for the
        // day and hours text.
        layoutModule.onReady(new SimpleCallback() {
            @Override
            public void call() {
                layoutModule.layoutTextSize(day, MapActivity.HOURS_TEXT_RATIO);
                layoutModule.layoutTextSize(hours, MapActivity.HOURS_TEXT_RATIO);

                layoutModule.layoutMarginLeft(day, 0.0625f);
                layoutModule.layoutMarginRight(hours, 0.0625f);

                layoutModule.layoutHeight(view, ROW_HEIGHT_RATIO);
            }
        });
        return convertView;
    }
}
