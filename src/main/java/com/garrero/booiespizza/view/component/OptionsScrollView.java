package com.garrero.booiespizza.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The item details scroll view: tells its listener where the content's top has scrolled to.
 */
public class OptionsScrollView extends DisableableScrollView {
    private ScrollChangeListener scrollChangeListener;

    public interface ScrollChangeListener {
        void onScrollChanged(int oldVerticalOrigin, int newVerticalOrigin);
    }

    public OptionsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            // Also called for scrolls made in code, such as smoothScrollTo, not only for touch.
            // Only the vertical offsets are passed, old first.
            scrollChangeListener.onScrollChanged(oldt, t);
        }
    }
}
