/*
 * A view Animation that fades a Drawable by setting the drawable's alpha on each frame, leaving
 * the view's own transformation alone. Opacity is kept as a start fraction plus a span.
 */
package com.garrero.booiespizza.util.animation;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DrawableAlphaAnimation extends Animation {

    private static final int MAX_ALPHA = 255;
    private float from;
    private Drawable drawable;
    private float range;

    public DrawableAlphaAnimation(Drawable drawable, float fromAlpha, float toAlpha) {
        from = fromAlpha;
        this.drawable = drawable;
        range = toAlpha - from;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (drawable != null) {
            // This is a linear mix scaled to 0–255 and then truncated: going from 0 to 1, time 0.5
            // gives 127.5, which is set as 127. With a null drawable the frames do nothing.
            drawable.setAlpha((int) ((from + range * interpolatedTime) * DrawableAlphaAnimation.MAX_ALPHA));
        }
    }
}
