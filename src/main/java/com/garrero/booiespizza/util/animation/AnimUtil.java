/*
 * Static helpers that build an animation, start it and return it in one call, so the caller keeps
 * a handle to cancel it or listen to it. Most of them use a NineOldAndroids ObjectAnimator on a
 * named property: alpha, rotation, translation, or a color property the caller names, blended with
 * ArgbEvaluator. Two instead run a view Animation through View.startAnimation, and one drives the
 * text size from a ValueAnimator listener. Every animation is already running when it is returned.
 */
package com.garrero.booiespizza.util.animation;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class AnimUtil {
    public static ObjectAnimator animateAlpha(View viewToAnimate, float alpha, long duration) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(viewToAnimate, "alpha", alpha);
        anim.setDuration(duration);
        anim.start();
        return anim;
    }

    /**
     * propertyName must name an int color property that ObjectAnimator can set on viewToAnimate.
     * ArgbEvaluator blends each ARGB channel separately, so halfway between opaque black and
     * opaque white gives an opaque mid grey.
     */
    public static ObjectAnimator animateViewColor(String propertyName, int from, int to, Object viewToAnimate,
                                           long time) {
        ObjectAnimator animator =
                ObjectAnimator.ofObject(viewToAnimate, propertyName, new ArgbEvaluator(), from, to);
        animator.setDuration(time);
        animator.start();
        return animator;
    }

    /**
     * This is the same color tween, but it plays forward, then backward, and never ends. It keeps
     * running until the caller cancels the returned animator.
     */
    public static ObjectAnimator animateLoopViewColor(String propertyName, int from, int to,
                                                      Object viewToAnimate, long time) {
        ObjectAnimator animator = ObjectAnimator.ofObject(
                viewToAnimate, propertyName, new ArgbEvaluator(),
                from, to
        );
        animator.setDuration(time);
        animator.start();
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    /**
     * Rotation is in degrees around the view's pivot, and the int bounds are widened to float; for
     * example, 0 to 360 turns the view once.
     */
    public static ObjectAnimator rotateView(int from, int to, View viewToRotate, long time) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(viewToRotate, "rotation", from, to);
        objectAnimator.setDuration(time);
        objectAnimator.start();
        return objectAnimator;
    }

    /**
     * This fades a drawable, not the view. from and to are fractions that DrawableAlphaAnimation
     * scales so that 1 becomes 255. The tween moves forward as viewToAnimate draws, and each frame
     * sets the drawable's alpha.
     */
    public static DrawableAlphaAnimation animateAlpha(View viewToAnimate, Drawable drawable, int from, int to, long duration) {
        final DrawableAlphaAnimation animation = new DrawableAlphaAnimation(drawable, from, to);
        animation.setDuration(duration);
        viewToAnimate.startAnimation(animation);
        return animation;
    }

    /**
     * The offsets are pixels relative to the view's laid-out position, so a value of 0 puts the
     * view back where layout placed it.
     */
    public static ObjectAnimator translateY(int from, int to, View viewToAnimate, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewToAnimate, "translationY", from, to);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    public static ObjectAnimator translateX(int from, int to, View viewToAnimate, long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewToAnimate, "translationX", from, to);
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    /**
     * The float heights are rounded to whole pixels first, so 120.5 becomes 121. HeightAnimation
     * then writes the height into the view's layout params on each frame.
     */
    public static HeightAnimation animateViewHeight(float from, float to, View targetView, long duration) {
        final HeightAnimation heightAnimation = new HeightAnimation(targetView,
                Math.round(from), Math.round(to));
        heightAnimation.setDuration(duration);
        targetView.startAnimation(heightAnimation);
        return heightAnimation;
    }

    /**
     * from and to are pixel sizes, because each update calls setTextSize with COMPLEX_UNIT_PX;
     * duration is in milliseconds.
     */
    public static ValueAnimator animateTextsize(float from, float to, final TextView view, int duration) {
        final ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (Float) animator.getAnimatedValue());
            }
        });
        animator.setDuration(duration);
        animator.start();
        return animator;
    }
}
