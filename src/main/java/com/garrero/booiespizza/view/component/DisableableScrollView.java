package com.garrero.booiespizza.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose touch scrolling can be turned off; smoothScrollTo and the like still scroll it.
 */
public class DisableableScrollView extends ScrollView {
    private boolean scrollingEnabled = true;

    public DisableableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Disabled, the view neither takes a drag from its children nor scrolls.
        return scrollingEnabled && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false also means the rest of the gesture is not sent to this view.
        return scrollingEnabled && super.onTouchEvent(e);
    }
}
