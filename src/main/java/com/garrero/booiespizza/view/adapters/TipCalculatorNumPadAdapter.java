/*
 * Supplies the twelve keys of a tip calculator number pad to an AdapterView: digits 1 to 9 and 0,
 * a backspace icon and DONE. Each key is a CNTextView built by createView, which styles the two
 * action keys, shows pressed colors on touch-down and animates back to resting colors on release.
 * The key's click listener hands its label to the OnItemClicked callback. When a LayoutModule is
 * set, getView also scales each key's text once that module is ready.
 */
package com.garrero.booiespizza.view.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.extension.TrackingExtension;
import com.garrero.booiespizza.view.module.LayoutModule;

public class TipCalculatorNumPadAdapter extends BaseAdapter {

    /**
     * Milliseconds the release animation takes to go from pressed to resting colors.
     */
    private static final long CLICK_DURATION = 200;
    public static final String BACK = Icon.BACKSPACE.getUnicode();
    public static final String DONE = "DONE";

    /**
     * Listed as four rows of three, so the last row is backspace, 0, DONE; a position indexes this
     * array in getCount, getItem and getView.
     */
    private static final String[] NUM_BUTTONS = {
        "1", "2", "3",
        "4", "5", "6",
        "7", "8", "9",
        BACK, "0", DONE
    };

    private LayoutInflater inflater;
    /**
     * Optional; while it is null, getView leaves text sizes as inflated.
     */
    private LayoutModule layoutModule;

    public TipCalculatorNumPadAdapter() {
        Context context = GarreRoApplication.getAppContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return NUM_BUTTONS.length;
    }

    @Override
    public Object getItem(int pos) {
        // Digits come back as Integer (position 6 gives 7), while BACK and DONE come back as their
        // String, so callers must check the type.
        String value = NUM_BUTTONS[pos];
        if ( ( ! value.equals(BACK)) && ( ! value.equals(DONE)) ) {
            return Integer.parseInt(value);
        }
        return value;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    /**
     * Every position reports disabled, so the AdapterView does not treat cells as selectable
     * items; presses are handled by the listeners each cell installs in createView.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int pos) {
        return false;
    }

    @Override
    public View getView(final int pos, View cell, ViewGroup container) {
        final boolean isDone = NUM_BUTTONS[pos].equals(DONE);
        // A key is built only when no recycled cell is passed in; a recycled cell is returned with
        // the text and styling it already has.
        final View finalView = (cell == null) ? createView(NUM_BUTTONS[pos], container) : cell;
        if (layoutModule != null) {
            // Sizing waits for the module's ready callback and is bracketed by setTemporaryParent
            // and releaseTemporaryParent on this key; DONE gets its own text-size ratio plus
            // letter tracking, and every other key shares one ratio.
            layoutModule.onReady(new SimpleCallback() {
                @Override
                public void call() {
                    layoutModule.setTemporaryParent(finalView);
                    if (isDone) {
                        layoutModule.layoutTextSize((CNTextView)finalView, 0.045f);
                        layoutModule.layoutTracking((TrackingExtension)finalView, 0.0078125f);
                    } else {
                        layoutModule.layoutTextSize((CNTextView)finalView, 0.05018248f);
                    }
                    layoutModule.releaseTemporaryParent();
                }
            });
        }
        return finalView;
    }

    private View createView(String value, ViewGroup parent) {
        Context context = GarreRoApplication.getAppContext();
        Resources res = context.getResources();
        CNTextView item = (CNTextView) inflater.inflate(R.layout.tip_numpad_opt, parent, false);
        // Only the two action keys get a custom font and the action background; digit keys keep
        // their inflated colors until their first release animates them to tip_pad_bg and
        // tip_pad_text.
        if (value.equals(BACK)) {
            item.setCustomTypeface("fonts/ss-gizmo.otf");
            item.setBackgroundColor(res.getColor(R.color.tip_pad_action_button_bg));
            item.setTextColor(res.getColor(R.color.tip_pad_backspace));
        } else if (value.equals(DONE)) {
            item.setCustomTypeface("fonts/BerninoSans-CompressedSemibold.otf");
            item.setBackgroundColor(res.getColor(R.color.tip_pad_action_button_bg));
            item.setTextColor(res.getColor(R.color.tip_pad_done));
        }
        item.setText(value);
        item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CNTextView view = (CNTextView) v;
                Context context = GarreRoApplication.getAppContext();
                // Pressed colors appear at once on touch-down; release or cancel animates back to
                // resting colors, chosen by the key's label.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.app_color));
                    view.setTextColor(context.getResources().getColor(R.color.app_color_text));
                } else if (event.getAction() == MotionEvent.ACTION_UP
                           || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (view.getText().equals(BACK)) {
                        animateNumPadClick(view, context.getResources()
                                           .getColor(R.color.tip_pad_action_button_bg),
                                           context.getResources()
                                           .getColor(R.color.tip_pad_backspace));
                    } else if (view.getText().equals(DONE)) {
                        animateNumPadClick(view, context.getResources()
                                           .getColor(R.color.tip_pad_action_button_bg),
                                           context.getResources()
                                           .getColor(R.color.tip_pad_done));
                    } else {
                        animateNumPadClick(view, context.getResources().getColor(R.color.tip_pad_bg),
                                           context.getResources().getColor(R.color.tip_pad_text));
                    }
                }
                // Only ACTION_UP goes to TactileUtil.clickIfValid, so a cancelled gesture restores
                // colors without counting as a press.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TactileUtil.clickIfValid(view, event);
                }
                // Returning true consumes every event, so the view's default touch handling, which
                // would fire the click listener below, never runs; that listener fires only when
                // the view is clicked programmatically.
                return true;
            }
        });
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CNTextView button = (CNTextView) v;
                // Passes the label text, such as "7" or DONE, not the Integer that getItem
                // returns.
                TipCalculatorNumPadAdapter.this.onClick(button.getText());
            }
        });
        return item;
    }

    private OnItemClicked itemClicked;

    public static interface OnItemClicked {
        void onClick(Object value);
    }

    public void setOnItemClicked(OnItemClicked itemClicked) {
        this.itemClicked = itemClicked;
    }

    private void onClick(CharSequence value) {
        if (itemClicked != null) {
            itemClicked.onClick(value);
        }
    }

    /**
     * Starts from the pressed colors set on touch-down: text goes from app_color_text to to_color
     * and background from app_color to from_color, both over CLICK_DURATION, so from_color is the
     * resting background, not a starting color.
     */
    private void animateNumPadClick (CNTextView view, int from_color, int to_color) {
        Context context = GarreRoApplication.getAppContext();
        AnimUtil.animateViewColor("textColor",
                                  context.getResources().getColor(R.color.app_color_text),
                                  to_color, view,CLICK_DURATION);
        AnimUtil.animateViewColor("backgroundColor",
                                  context.getResources().getColor(R.color.app_color),
                                  from_color, view,CLICK_DURATION);
    }

    public void setLayoutModule(LayoutModule layoutModule) {
        this.layoutModule = layoutModule;
    }

}
