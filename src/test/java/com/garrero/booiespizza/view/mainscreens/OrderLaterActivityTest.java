package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.model.CNTimeWindow;
import com.garrero.booiespizza.view.customdraw.DateCarousel;
import com.garrero.booiespizza.view.customdraw.TimePicker;

import java.util.Calendar;

import org.junit.Test;

public class OrderLaterActivityTest extends ApiTestCase {

    @Test
    public void aClosedTimeIsRefusedAnOpenOneShowsOnTheHub() {
        // Wicker Park: pickup every day from 11:00 or 12:00, till 22:00 or later
        selectRestaurant(0);
        MobileHubActivity hub = startScreen(MobileHubActivity.class);
        hub.findViewById(R.id.mh_time_later).performClick();
        OrderLaterActivity later = nextScreen(hub, OrderLaterActivity.class);
        TextView confirm = (TextView) later.findViewById(R.id.ol_confirm);

        pickTomorrow((DateCarousel) later.findViewById(R.id.ol_date_picker));
        TimePicker time = (TimePicker) later.findViewById(R.id.ol_time_picker);
        // 4:00 is before opening, so the confirm button reads deactivated and cannot be tapped.
        setTime(time, 4, 0);
        assertEquals(later.getString(R.string.ol_confirm_deactivated), confirm.getText().toString());
        assertFalse(later.findViewById(R.id.ol_confirm_wrapper).isClickable());

        setTime(time, 13, 0);
        assertEquals(later.getString(R.string.ol_confirm), confirm.getText().toString());
        assertTrue(later.findViewById(R.id.ol_confirm_wrapper).isClickable());
        later.findViewById(R.id.ol_confirm_wrapper).performClick();
        back(hub, later);
        assertEquals(CNTimeWindow.Relivance.LATER, hub.getAppCart().getTimeWindow().getRelivance());
        // The hub shows a 15-minute window starting at the chosen 13:00.
        assertEquals("PICKUP TOMORROW 1:00-1:15PM", unpacked(hub, R.id.mh_order_time_window));
    }

    /** Taps the days beside the selected one until tomorrow is selected. */
    private static void pickTomorrow(DateCarousel days) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar day = Calendar.getInstance();
        // At most three taps. The right edge moves to a later day and the left edge to an earlier
        // one, and only the day of the year is compared.
        for (int i = 0; i < 3; i++) {
            day.setTime(days.getCurrentDate());
            if (day.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
                return;
            }
            tap(days, day.before(tomorrow) ? days.getWidth() - 5 : 5, days.getHeight() / 2);
        }
        throw new AssertionError("tomorrow not reached");
    }

    /** Taps the lower half of the hours and of the minutes, and the AM/PM circle, until the picker shows the time. */
    private static void setTime(TimePicker picker, int hours, int minutes) {
        int width = picker.getWidth();
        int height = picker.getHeight();
        // Twelve taps at most cover one turn of a 12-hour dial, compared mod 12, so 13 matches a
        // dial showing 1.
        for (int i = 0; i < 12 && picker.getHours() % 12 != hours % 12; i++) {
            tap(picker, width * 0.2f, height * 0.75f);
        }
        // The AM/PM circle is tapped only when the 24-hour value still differs, for example 1
        // against 13.
        if (picker.getHours() != hours) {
            tap(picker, width * 0.9375f, height / 2f);
        }
        // At most four taps on the minutes before the final check decides.
        for (int i = 0; i < 4 && picker.getMinutes() != minutes; i++) {
            tap(picker, width * 0.6f, height * 0.75f);
        }
        // Both times are compared in minutes, so 13:00 is 780.
        assertEquals(hours * 60 + minutes, picker.getHours() * 60 + picker.getMinutes());
    }
}
