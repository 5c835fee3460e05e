/*
 * A view Animation that tints a Drawable from one color to another. On each frame it blends the
 * two packed ARGB colors with ArgbEvaluator, then installs a ColorMatrixColorFilter that paints
 * the drawable's pixels in the blended color. The drawable is used without a null check, so it
 * must be non-null when frames run.
 */
package com.garrero.booiespizza.util.animation;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nineoldandroids.animation.ArgbEvaluator;

public class DrawableColorAnimation extends Animation {
    private int from;
    private int to;
    private Drawable drawable;
    private ArgbEvaluator argbEvaluator;

    public DrawableColorAnimation(Drawable drawable, int fromColor, int toColor) {
        from = fromColor;
        to = toColor;

        this.drawable = drawable;

        argbEvaluator = new ArgbEvaluator();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        int newColor = (int) argbEvaluator.evaluate(interpolatedTime, from, to);

        drawable.setColorFilter(getColorFilter(newColor));
    }

    // Replaces the drawable's RGB with the given color, keeping its alpha
    private ColorMatrixColorFilter getColorFilter(int newColor)
    {
        // Division moves each channel down to the 0–255 scale; for full red, 0xff0000 / 0xffff
        // gives 255.
        float red = ((newColor & 0xff0000) / 0xffff);
        float green = ((newColor & 0xff00) / 0xff);
        float blue = ((newColor & 0xff));
        // In an Android ColorMatrix, the fifth entry of each row is an offset on the 0–255 scale.
        // The all-zero color rows therefore output a constant RGB whatever the source pixel is,
        // and the 1 in the fourth row copies the source alpha, so transparent areas stay
        // transparent.
        float matrix[] =
                {
                        0, 0, 0, 0, red,
                        0, 0, 0, 0, green,
                        0, 0, 0, 0, blue,
                        0, 0, 0, 1, 0
                };

        return new ColorMatrixColorFilter(matrix);
    }

}
