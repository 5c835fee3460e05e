/*
 * A custom-drawn button whose background is a rectangle with its left end rounded by half of an
 * oval, filled with one color and overlaid with a translucent white layer while pressed. The
 * outline is rebuilt in setPath whenever onSizeChanged reports new dimensions. onDraw fills that
 * outline, then draws the label at the left padding, vertically centered using the height measured
 * in setText. Touch handling only tracks the pressed state and passes the event to TactileUtil;
 * colors, text size and typefaces live in the two Paint objects.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.view.extension.AssetFontExtension;
import com.garrero.booiespizza.view.extension.AssetFontModule;
import com.garrero.booiespizza.view.extension.TextSizeable;

public class InnerLeftRoundedButton extends View implements AssetFontExtension, TextSizeable {

    /**
     * Width of the oval that bounds the left curve, as a fraction of the view width; only the
     * oval's left half is drawn, so the curve reaches in by half this fraction.
     */
    private final static float PERCENTAGE_OF_LEFT_CURVE = 0.35f;

    private int mHeight, mWidth;
    private Paint textPaint, bgPaint;
    private Path bgPath;
    private RectF rectF;
    private Rect bounds;
    private String text = "";
    private int arcX, textHeight;
    private AssetFontModule assetFontModule = new AssetFontModule(this);
    private boolean beingPressed = false;

    public InnerLeftRoundedButton(Context context) {
        super(context);
        init();
    }

    public InnerLeftRoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InnerLeftRoundedButton, 0, 0);

        try {

            // Attributes are read by index: 2 is the fill color, 1 the text color, 3 the size in
            // pixels (10 if absent), 0 the label and 4 the font name. Missing colors default to 0,
            // which is fully transparent. Size is set before text so that setText measures with
            // it.
            setColor(ta.getColor(2, 0));
            setTextColor(ta.getColor(1, 0));
            setTextSize(ta.getDimension(3, 10));
            setText(ta.hasValue(0) ? ta.getString(0) : "");
            setCustomTypeface(ta.getString(4));

        } finally {
            // Recycling in finally returns the TypedArray even if a setter throws.
            ta.recycle();
        }
    }

    private void init() {
        textPaint = new Paint();
        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPath = new Path();
        bgPaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        rectF = new RectF();
        bounds = new Rect();
    }

    private void setPath() {

        // Calculate x value and set a restricting rectangle the size of the left curve
        arcX = (int) (PERCENTAGE_OF_LEFT_CURVE * mWidth);
        // Example: a 200 x 60 view gives arcX 70, so the oval spans x 0..70 and its leftmost point
        // is (0, 30).
        rectF.set(0, 0, arcX, mHeight);

        // Add and draw the path
        bgPath.reset();
        // Starting at 270 degrees (the top of the oval) with a negative sweep runs
        // counterclockwise through the leftmost point to the bottom, e.g. (35,0) to (0,30) to
        // (35,60) in the 200 x 60 case; the lines then trace the bottom, right and top edges, and
        // close joins (70,0) back to (35,0).
        bgPath.addArc(rectF, 270f, -180f);
        bgPath.lineTo(mWidth, mHeight);
        bgPath.lineTo(mWidth, 0);
        bgPath.lineTo(arcX, 0);
        bgPath.close();

    }

    // Get the rectangle surrounding the text and calculate the text height
    private void measureText() {
        // textHeight is recomputed only here, so it reflects the paint's size and typeface as they
        // were when setText was last called.
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        textHeight = bounds.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(bgPath, bgPaint);

        // The pressed overlay reuses the fill paint, and the saved color is restored so getColor
        // and later draws keep the configured fill.
        if (beingPressed) {
            int currentColor = bgPaint.getColor();
            bgPaint.setColor(0x44ffffff);
            canvas.drawPath(bgPath, bgPaint);
            bgPaint.setColor(currentColor);
        }

        // Putting the baseline half the text height below the vertical middle roughly centers the
        // glyph bounds: a 60 px view with 20 px tall text gets a baseline at y = 40. Both halves
        // use integer division.
        canvas.drawText(text, getPaddingLeft(), (textHeight / 2) + (mHeight / 2), textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // The path is built only here, so before the first layout bgPath is empty and only the
        // text is drawn.
        setPath();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN sets the pressed flag and UP or CANCEL clears it; other actions such as MOVE leave
        // it unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            beingPressed = true;
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            beingPressed = false;
            invalidate();
        }

        TactileUtil.clickIfValid(this, event);
        // Returning true for every event keeps this view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    @Override
    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public void setText(String text) {
        this.text = text;
        measureText();
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    public int getColor() {
        return bgPaint.getColor();
    }


    @Override
    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    @Override
    public void setCustomTypeface(String font) {
        // The font name goes to the AssetFontModule created with this view.
        assetFontModule.setCustomTypeface(font);
    }
}
