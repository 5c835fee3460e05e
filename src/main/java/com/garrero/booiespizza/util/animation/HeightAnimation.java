/*
 * A view Animation that resizes a view's height by rewriting its layout params on each frame. In
 * one mode it tweens linearly between two pixel heights. In the open/close mode it first measures
 * the view's wrap-content height, then grows from 0 to that height or shrinks from it to 0, and
 * the last frame sets WRAP_CONTENT or 0 rather than a fixed pixel value.
 */
package com.garrero.booiespizza.util.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation
{
    private final int targetHeight;
    private final View view;
    private final int startHeight;
    private int range;
    private boolean opening = true;
    private boolean heightless = false;

    /**
     * The start is the view's current laid-out height, which is 0 if the view has not been laid
     * out yet.
     */
    public HeightAnimation(View v, int newHeight) {
        view = v;
        targetHeight = newHeight;
        startHeight = view.getHeight();
        range = targetHeight - startHeight;
    }

    public HeightAnimation(View v, int startHeight, int endHeight) {
        view = v;
        targetHeight = endHeight;
        this.startHeight = startHeight;
        range = targetHeight - startHeight;
    }

    /**
     * v must already have a parent View and layout params. Measuring at wrap-content gives the
     * range. The height is then reset to the start value, 0 when opening, so the view does not
     * show at full size before the first frame.
     */
    public HeightAnimation(View v, boolean open) {
        view = v;

        targetHeight = open ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        startHeight = !open ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;

        opening = open;
        heightless = true;

        View parentView = (View) v.getParent();

        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        view.measure(parentView.getMeasuredWidth(), parentView.getMeasuredHeight());

        range = view.getMeasuredHeight();

        view.getLayoutParams().height = startHeight;
    }

    public int getRange() {
        return range;
    }


    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        int newHeight;

        // For example, opening with a range of 300 at time 0.25 gives 75. In fixed mode, a start
        // of 100 and a range of 50 at time 0.4 give 120.
        if (heightless)
            newHeight = opening ?
                    (int) (range * interpolatedTime) :
                    (int) (range * (1 - interpolatedTime));
        else
            newHeight = startHeight + (int) (range * interpolatedTime);

        // The ends snap to the exact values: truncation alone would leave 149 instead of 150 just
        // before the end, and in open/close mode the final height has to be WRAP_CONTENT.
        if (interpolatedTime == 1)
            newHeight = targetHeight;
        else if (interpolatedTime == 0)
            newHeight = startHeight;

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = newHeight;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
