package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.model.CNRestaurant;
import com.garrero.booiespizza.model.CNRestaurantHoursCollective;
import com.garrero.booiespizza.view.customdraw.MenuPriceTag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Screen actions of the ordering tests: modals and pickers, touches, results handed back, and the
 * restaurants' hours.
 */
public abstract class OrderTestCase extends ApiTestCase {

    /** Starts the screen as startScreen does, keeping its controller to bring it back to the front later. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        idle();
        return controller;
    }

    /** Hands the result of next back to the screen that started it, which comes back to the front. */
    static void back(ActivityController<?> screen, Activity next) {
        assertTrue(next.isFinishing());
        shadowOf(screen.get()).receiveResult(next.getIntent(), shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        screen.pause().resume();
        idle();
    }

    /** The modal shown under the tag, once it shows (the network answers on a background thread). */
    static DialogFragment modal(FragmentActivity screen, String tag) {
        long timeout = System.currentTimeMillis() + 30000;
        DialogFragment modal;
        while ((modal = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)) == null
                || modal.getDialog() == null || !modal.getDialog().isShowing()) {
            assertTrue("no modal " + tag, System.currentTimeMillis() < timeout);
            idle();
        }
        return modal;
    }

    static boolean showsModal(FragmentActivity screen, String tag) {
        DialogFragment modal = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        return modal != null && modal.getDialog() != null && modal.getDialog().isShowing();
    }

    /** The texts of the modal's content. */
    static String modalText(FragmentActivity screen, String tag) {
        return texts(modal(screen, tag).getDialog().findViewById(R.id.modal_content));
    }

    private static String texts(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += texts(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** Taps the modal's confirming button (the last one). */
    static void confirm(FragmentActivity screen, String tag) {
        ViewGroup buttons = (ViewGroup) modal(screen, tag).getDialog().findViewById(R.id.modal_buttons);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        idle();
    }

    /** Taps the rows of a picker modal, in turn. */
    static void pick(FragmentActivity screen, String tag, int... rows) {
        ViewGroup content = (ViewGroup) modal(screen, tag).getDialog().findViewById(R.id.modal_content);
        ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
        for (int row : rows) {
            list.getChildAt(row).performClick();
            idle();
        }
    }

    /** A tap of the finger at (x, y) in the view. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Runs the screen for half a second: its animations end. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            idle();
        }
    }

    /** The text of a view that the app spaces out letter by letter (TrackUtil.packString). */
    static String unpacked(Activity screen, int id) {
        CharSequence packed = ((TextView) screen.findViewById(id)).getText();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < packed.length(); i += 2) {
            text.append(packed.charAt(i));
        }
        return text.toString();
    }

    static String price(Activity screen, int id) {
        MenuPriceTag tag = (MenuPriceTag) screen.findViewById(id);
        return tag.getDollarText() + "." + tag.getCentsText();
    }

    /**
     * Opens every restaurant round the clock on every day of the week, or on every day but today, as if the
     * data had just been downloaded so (the hours go by the day of the week).
     */
    static void openRoundTheClock(boolean today) throws Exception {
        JSONArray days = new JSONArray();
        for (int i = today ? 0 : 1; i < 7; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i);
            days.put(new JSONObject().put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()))
                    .put("ranges", new JSONArray().put(new JSONObject().put("from", "00:00").put("to", "00:00"))));
        }
        JSONObject hours = new JSONObject().put("hours", days);
        for (CNRestaurant restaurant : AppDataController.getInstance().getRestaurants()) {
            restaurant.setHours(new CNRestaurantHoursCollective(new JSONObject().put("pickup", hours).put("delivery", hours)));
        }
        GarreRoApplication.resetRefreshTime();
    }
}
