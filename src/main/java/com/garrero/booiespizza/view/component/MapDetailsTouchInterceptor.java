/*
 * A RelativeLayout that watches drags on their way to its children and turns a mostly vertical one
 * into a swipe-up or swipe-down callback. Movement is summed from ACTION_DOWN; once the vertical
 * total passes touchSlop and outweighs the horizontal total, the matching callback runs and the
 * gesture is intercepted.
 */
package com.garrero.booiespizza.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.util.SimpleCallback;

public class MapDetailsTouchInterceptor extends RelativeLayout {
    private float amountMovedY, amountMovedX;
    private float touchSlop, lastX, lastY;
    
    public MapDetailsTouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Defaults to the platform's scaled paging slop; setTouchSlop can replace it.
        touchSlop = vc.getScaledPagingTouchSlop();
    }
    
    public float getTouchSlop() {
        return touchSlop;
    }

    public void setTouchSlop(float touchSlop) {
        this.touchSlop = touchSlop;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            amountMovedY = 0;
            amountMovedX = 0;
            lastX = e.getX();
            lastY = e.getY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // The totals are net movement since the down event. E.g. with touchSlop 16, moves of
            // (x+2, y+10) then (x+3, y+8) give X 5 and Y 18; 18 is above 16 and above 5, and Y is
            // positive because screen Y grows downward, so onSwipeDown fires.
            amountMovedY = amountMovedY + (e.getY() - lastY);
            amountMovedX = amountMovedX + (e.getX() - lastX);
            lastX = e.getX();
            lastY = e.getY();
            if(Math.abs(amountMovedY) > touchSlop) {
                if(Math.abs(amountMovedY) > Math.abs(amountMovedX)) {
                    if(amountMovedY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    // Returning true takes the gesture from the children, and later events go to
                    // this view's onTouchEvent instead of here, so at most one callback fires per
                    // gesture.
                    return true;
                }
            }
        }
        
        return super.onInterceptTouchEvent(e);
    }
    
    private SimpleCallback onSwipeUpCallback, onSwipeDownCallback;
    
    public void setOnSwipeUp(SimpleCallback onSwipeUpCallback) {
        this.onSwipeUpCallback = onSwipeUpCallback;
    }

    public void setOnSwipeDown(SimpleCallback onSwipeDownCallback) {
        this.onSwipeDownCallback = onSwipeDownCallback;
    }
    
    private void onSwipeUp() {
        if(onSwipeUpCallback != null) {
            onSwipeUpCallback.call();
        }
    }
    
    private void onSwipeDown() {
        if(onSwipeDownCallback != null) {
            onSwipeDownCallback.call();
        }
    }


}
