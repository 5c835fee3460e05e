/*
 * Takes over every touch gesture inside its subtree and turns it into press and release calls on
 * each TactileTextExtension descendant. On ACTION_DOWN, onInterceptTouchEvent presses them all and
 * returns true, so the rest of the gesture comes to this view's onTouchEvent. There, UP or CANCEL
 * releases them, and only UP counts as a click.
 */
package com.garrero.booiespizza.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.view.extension.TactileTextExtension;

public class TactileGroup extends RelativeLayout {
    public TactileGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //send the 'release' event to the children; on interception we send a 'touch'
        if(MotionEvent.ACTION_UP == ev.getAction() ||
                MotionEvent.ACTION_CANCEL == ev.getAction()) {
            touchUp();
            // a cancelled gesture is no click
            if (MotionEvent.ACTION_UP == ev.getAction()) {
                performClick();
            }
        }

        // just consume all my events and let the children react to interception
        return true;
    }

    /**
     * Releases every tactile descendant; it can also be called outside a gesture to reset them.
     */
    public void touchUp() {
        iterateChildren(this, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean rslt = false;
        // Returning true only on the down event lets the group claim the gesture before any child
        // sees further events.
        if(ev.getAction() == ev.ACTION_DOWN){
            iterateChildren(this, true);
            rslt = true;
        }

        return rslt;
    }

    /**
     * Depth-first walk through nested ViewGroups. A child that is a TactileTextExtension is
     * pressed or released but not descended into, because of the else-if.
     */
    private void iterateChildren (ViewGroup group, boolean isTouch) {
        for (int idx = 0; idx < group.getChildCount(); idx++) {
            View childView = group.getChildAt(idx);
            if(childView instanceof TactileTextExtension) {
                TactileTextExtension child = (TactileTextExtension) childView;
                if (isTouch) {
                    pressChild(child);
                } else {
                    releaseChild(child);
                }
            } else if (childView instanceof ViewGroup) {
                iterateChildren((ViewGroup)childView, isTouch);
            }
        }
    }

    private void releaseChild (TactileTextExtension child) {
        child.getTactileTextModule().release();
    }

    private void pressChild (TactileTextExtension child) {
        child.getTactileTextModule().touch();
    }

}
