/*
 * A spinner view that draws a 285-degree arc with round caps into an offscreen bitmap, erases the
 * arc's starting end with a vertical gradient so it fades out, and copies the bitmap onto the
 * screen. onMeasure picks a default square size from the screen width. onSizeChanged then sizes
 * the stroke, bitmap, gradient and arc path from the final dimensions, and onDraw composes them
 * each frame. rotate spins the whole view with a repeating ObjectAnimator on its rotation
 * property, stopRotating cancels it, and fadeOut animates alpha to zero and reports completion
 * through a callback.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.DisplayUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class LoadingWheel extends View {

    /** Constants **/
    public static final float RADIUS_RATIO   = 0.1171875f;
    /**
     * The stroke width is one sixth of the view width, and the fading region spans 7/20 of the
     * view height.
     */
    public static final float STROKE_RATIO   = 1f/6;
    public static final float GRADIENT_RATIO = 7f/20;
    public static final int COLOR = Color.WHITE;

    /**
     * Each full turn lasts 600 ms, and the decelerate interpolator with factor 1.5 slows the spin
     * toward the end of every turn.
     */
    private static final long SPIN_TIME = 600;
    private static final long SPIN_DELAY = 50;
    private static final float SPIN_DECELERATE_FACTOR = 1.5f;


    /** Variables **/
    private int mHeight, mWidth;
    private int stroke;
    private Paint paint;
    private RectF rectF;
    private Path path;
    private Canvas mCanvas;
    private Bitmap mBitmap;

    // Gradient details
    private float gradienHeight;
    private Paint maskPaint;
    private LinearGradient linearGradient;
    private Point screenSize;

    // Animation
    private ObjectAnimator animator;

    /**
     * Builds a path before any size is known; onSizeChanged replaces it once the view is laid out.
     */
    public LoadingWheel(Context context) {
        super(context);
        init();
        setPath();
    }

    public LoadingWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        // Index 0 of the LoadingWheel styleable is the arc color, falling back to white.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingWheel);

        try {
            paint.setColor(ta.getColor(0, COLOR));
        } finally {
            ta.recycle();
        }

    }

    private void init() {
        screenSize = DisplayUtil.getScreenSize();
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();
        rectF = new RectF();
        mCanvas = new Canvas();
        maskPaint = new Paint();

        // Initialize inner variables
        stroke = (int)(STROKE_RATIO * screenSize.x);
        // This screen-based stroke is provisional; setDimensions recomputes it from the view
        // width.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(COLOR);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void setDimensions() {
        // Set the stroke width dynamically
        stroke = Math.round(STROKE_RATIO * mWidth);
        // Example: a 120 px wide view gives a stroke of 20.
        paint.setStrokeWidth(stroke);

        // Create the bitmap we'll use for masking the gradient
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // The bitmap matches the view size, so it is recreated on every size change; it is the
        // target of every draw in onDraw.
        mCanvas.setBitmap(mBitmap);

        // Create the gradient
        gradienHeight = GRADIENT_RATIO * mHeight;
        // The gradient runs vertically near the right edge, from opaque half a stroke above the
        // middle to transparent at the bottom of the fading region. For a 120 x 120 view with
        // stroke 20 and gradienHeight 42, it runs from y = 50 to y = 81 at x = 110.
        linearGradient = new LinearGradient(mWidth - (stroke / 2), (mHeight / 2) - (stroke / 2),
                mWidth - (stroke / 2), (mHeight / 2) + (gradienHeight / 2), COLOR, 0x00FFFFFF,
                Shader.TileMode.CLAMP);
        maskPaint.setShader(linearGradient);
        // DST_OUT removes destination pixels in proportion to the source alpha, so the arc is
        // erased where the gradient is opaque and kept where it is transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Create the wedge path
        setPath();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero dimension becomes 1 because Bitmap.createBitmap rejects a width or height of
        // zero.
        mWidth = (w == 0) ? 1 : w;
        mHeight = (h == 0) ? 1 : h;

        setDimensions();
    }

    private void setPath() {
        path.reset();

        // Set the arc bounds, inset by half the stroke width
        rectF.set(0 + (stroke / 2), 0 + (stroke / 2), mWidth - (stroke / 2), mHeight - (stroke / 2));
        // Angles run clockwise from the positive x axis, so the arc starts at the right-hand
        // middle point and leaves a 75-degree gap in the upper right. The half-stroke inset keeps
        // the whole stroke inside the view.
        path.addArc(rectF, 0, 285);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Clear masking canvas
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Draw wedge much luigi
        mCanvas.drawPath(path, paint);

        // Place gradient on mask canvas
        rectF.set(mWidth - (stroke * 2), (mHeight / 2) - (stroke / 2), mWidth,
                (mHeight / 2) + (gradienHeight / 2));
        // rectF is reused as scratch here, since path already holds the arc geometry. The
        // rectangle covers the rightmost two stroke widths and starts half a stroke above the
        // middle, which includes the round cap at the arc's start, e.g. x 80..120 and y 50..81 in
        // the 120 px case.
        mCanvas.drawRect(rectF, maskPaint);

        // Draw mask onto main canvas
        canvas.drawBitmap(mBitmap, 0, 0, paint);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Set default size
        mWidth = (int)(2 * (RADIUS_RATIO * screenSize.x));
        // The default size is the screen width times 2 * RADIUS_RATIO, e.g. 253 px on a 1080 px
        // wide screen. The view stays square unless the parent constrains it.
        mHeight = mWidth;

        // Get measuring info
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Handle width measuring
        switch (widthMode) {
            // AT_MOST caps the default at the offered size, EXACTLY takes the offered size, and
            // UNSPECIFIED keeps the default; the height switch below applies the same rules.
            case MeasureSpec.AT_MOST:
                mWidth = Math.min(mWidth, widthSize);
                break;
            case MeasureSpec.EXACTLY:
                mWidth = widthSize;
                break;
            default:
                break;
        }

        // Handle height measuring
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                mHeight = Math.min(mHeight, heightSize);
                break;
            case MeasureSpec.EXACTLY:
                mHeight = heightSize;
                break;
            default:
                break;
        }

        // Set the measured dimensions
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Cause the loading wheel to rotate!
     */
    public void rotate() {
        // Make the loader visible
        setAlpha(1.0f);

        // Animate rotation
        animator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        // Alpha is reset to 1 first so the wheel shows again after a fadeOut. Each call makes a
        // new animator and stores it in the field, and stopRotating cancels the stored one. With
        // an infinite repeat count it spins until cancelled.
        animator.setInterpolator(new DecelerateInterpolator(SPIN_DECELERATE_FACTOR));
        animator.setDuration(SPIN_TIME);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setStartDelay(SPIN_DELAY);
        animator.start();
    }

    /**
     * Stop rotating the loader
     */
    public void stopRotating() {
        // The check covers a wheel on which rotate was never called; cancelling leaves the view at
        // its current rotation angle.
        if(animator != null) {
            animator.cancel();
        }
    }

    public void fadeOut(long transitionTime, final SimpleCallback onComplete) {
        // The alpha animator comes from AnimUtil. onComplete may be null; when given, it runs from
        // onAnimationEnd. Rotation is not stopped here.
        AnimUtil.animateAlpha(this, 0, transitionTime)
                .addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if(onComplete != null) {
                            onComplete.call();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    }
}
