/*
 * Draws a filled rounded shape with centred text, taking colours, text size, text, curve depth and
 * typeface from XML attributes. preInit creates the two paints, the attributes are read into
 * fields, and postInit copies those fields into the paints and measures the text. The path depends
 * on the view size, so it only gets real dimensions in onSizeChanged. Each setter updates both the
 * field and its paint, re-measures when text metrics change, and invalidates.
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
import android.view.View;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.view.extension.AssetFontExtension;
import com.garrero.booiespizza.view.extension.AssetFontModule;
import com.garrero.booiespizza.view.extension.TextSizeable;

public class AmountView extends View implements AssetFontExtension, TextSizeable {
    private static final float DEFAULT_SIZE = 10f;
    private static final float DEFAULT_CURVE = .5f;
    private static final int DEFAULT_BG_COLOR = 0;
    /**
     * As ARGB ints, 0 is fully transparent and -1 is opaque white.
     */
    private static final int DEFAULT_FG_COLOR = -1;

    private AssetFontModule assetFontModule = new AssetFontModule(this);

    private float mHeight,
                  mWidth,
                  textSize,
                  curveDepth,
                  textHeight;

    private int bgColor,
                fgColor;

    private Paint bgPaint,
                  textPaint;

    private String text;

    private Path path;

    public AmountView(Context context) {
        super(context);
        preInit();
        postInit();
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paints must exist before the attributes are read, because the typeface call and
        // postInit both work on them.
        preInit();

        TypedArray a = context.getTheme().obtainStyledAttributes(
               attrs,
               R.styleable.AmountView,
               0, 0);

        try {
            bgColor = a.getColor(R.styleable.AmountView_bgColor, DEFAULT_BG_COLOR);
            fgColor = a.getColor(R.styleable.AmountView_fgColor, DEFAULT_FG_COLOR);
            textSize = a.getDimension(R.styleable.AmountView_amountTextSize, DEFAULT_SIZE);
            text = a.getString(R.styleable.AmountView_amountText);
            curveDepth = a.getFloat(R.styleable.AmountView_curveDepth, DEFAULT_CURVE);

            String font = a.getString(R.styleable.AmountView_amountTypeface);
            setCustomTypeface(font);
        } finally {
            a.recycle();
        }
        postInit();

    }

    public void preInit(){
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFlags(textPaint.getFlags() | Paint.LINEAR_TEXT_FLAG);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setAntiAlias(true);
    }

    public void postInit(){
        bgPaint.setColor(bgColor);
        textPaint.setColor(fgColor);
        textPaint.setTextSize(textSize);
        setPath();
        measureTextDimensions();
    }

    private void setPath() {

        RectF rect = new RectF();
        // The radius is a share of the width. With width 200 and depth .5, the radius is 100, so
        // the two half-ellipse arcs meet in the middle and form an oval. With depth .2, the radius
        // is 40, and straight edges join the arcs.
        float radius = mWidth * curveDepth;
        path = new Path();

        rect.set(mWidth - radius, 0, mWidth, mHeight);
        // On an empty path, arcTo begins at the arc's start (the top of the right arc). It then
        // sweeps clockwise down the right side, the next arcTo draws a line along the bottom edge,
        // and close draws the top edge.
        path.arcTo(rect, 270, 180);
        rect.set(0, 0, radius, mHeight);
        path.arcTo(rect, 90, 180);
        path.close();
    }

    private void measureTextDimensions() {
        // Null or empty text leaves textHeight at its previous value.
        if(text != null && text.length() > 0) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            textHeight = bounds.height();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        setPath();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas){
        // Before the first size change, mWidth and mHeight are 0, so the path is empty and no
        // background is drawn.
        if(path != null && !path.isEmpty()) {
            canvas.drawPath(path, bgPaint);
        }

        if(text != null && text.length() > 0) {
            // Align.CENTER centres the text horizontally. Placing the baseline half the text
            // height below the middle centres it vertically; for example, height 60 and text
            // height 20 give a baseline at 40.
            canvas.drawText(text, (mWidth / 2), (mHeight / 2) + (textHeight / 2), textPaint);
        }
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        this.bgPaint.setColor(bgColor);
        invalidate();
    }

    public int getFgColor() {
        return fgColor;
    }

    public void setFgColor(int fgColor) {
        this.fgColor = fgColor;
        this.textPaint.setColor(fgColor);
        invalidate();
    }

    public float getTextSize() {
        return textSize;
    }

    @Override
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.textPaint.setTextSize(textSize);
        measureTextDimensions();
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        measureTextDimensions();
        invalidate();
    }

    @Override
    public void setTypeface(Typeface type) {
        // The text bounds depend on the typeface, so they are measured again.
        textPaint.setTypeface(type);
        measureTextDimensions();
        invalidate();
    }

    public Typeface getTypeface() {
        return this.textPaint.getTypeface();
    }

    @Override
    public void setCustomTypeface(String customFont) {
        assetFontModule.setCustomTypeface(customFont);
    }
}
