/*
 * A custom Android view that draws a filled circle with two concentric border rings and a centred
 * text label, using either a normal or a selected pair of text and background colours. The
 * constructor reads colours, dimensions, text and font from styled attributes, then sets up the
 * paints, measures the text height and builds the circle paths. Width and height stay zero until
 * onSizeChanged runs, so that method rebuilds the paths once the real size is known. The text,
 * size and typeface setters re-measure and rebuild before invalidating, and touches briefly show
 * the selected colours and are passed on to TactileUtil.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.view.extension.AssetFontExtension;
import com.garrero.booiespizza.view.extension.AssetFontModule;
import com.garrero.booiespizza.view.extension.TextSizeable;

public class MenuItemQuantityButton extends View implements AssetFontExtension, TextSizeable {


    private Paint textPaint,
                  circlePaint,
                  circleInnerBorderPaint,
                  circleOuterBorderPaint;

    private Path  circlePath,
                  circleInnerBorderPath,
                  circleOuterBorderPath;

    private float mHeight,
                  mWidth,
                  textSize;

    private String text;
    private AssetFontModule assetFontModule = new AssetFontModule(this);
    private boolean isSelected = false,
                    offsetText;
    private int textColor,
                bgColor,
                selectedTextColor,
                selectedBgColor,
                innerBorderColor,
                outerBorderColor,
                mTextHeight;

    private float   innerBorderDepth,
                    outerBorderDepth;


    public static final String MEASURE_CHAR = "M";


    public MenuItemQuantityButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();

        // Values are read by index into the MenuItemQuantityButton styleable array, so each index
        // must match that attribute's position in the styleable declaration.
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.MenuItemQuantityButton, 0, 0 );
        try {
            // A missing text attribute becomes an empty string, so measureText and drawText get a
            // non-null string from the constructor.
            text = a.hasValue(0) ? a.getString(0) : "";
            textColor = a.getColor(1, 0);
            textSize = a.getDimension(8, 0);
            bgColor = a.getColor(2, 0);
            innerBorderColor = a.getColor(3, 0);
            outerBorderColor = a.getColor(4, 0);
            selectedTextColor = a.getColor(5, 0);
            selectedBgColor = a.getColor(6, 0);
            isSelected = a.getBoolean(9, false);
            innerBorderDepth = a.getDimension(11, 0);
            outerBorderDepth = a.getDimension(10, 0);
            setCustomTypeface(a.getString(12));
        } finally {
            a.recycle();
        }

        // The size is applied before measureText so that the measured height matches the drawn
        // text.
        textPaint.setTextSize(textSize);
        setPaints();
        measureText();
        // mWidth and mHeight are still zero here, so these paths collapse to a point until
        // onSizeChanged supplies the real size.
        setPaths();

    }

    private void init() {
        textPaint = new Paint();
        circlePaint = new Paint();
        circleInnerBorderPaint = new Paint();
        circleOuterBorderPaint = new Paint();

        textPaint.setAntiAlias(true);
        circlePaint.setAntiAlias(true);
        circleInnerBorderPaint.setAntiAlias(true);
        circleOuterBorderPaint.setAntiAlias(true);

        circlePath = new Path();
        circleInnerBorderPath = new Path();
        circleOuterBorderPath = new Path();

        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circleInnerBorderPaint.setStyle(Paint.Style.STROKE);
        circleOuterBorderPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);


    }

    private void setPaints() {
        circleOuterBorderPaint.setColor(outerBorderColor);
        circleInnerBorderPaint.setColor(innerBorderColor);
        circleOuterBorderPaint.setStrokeWidth(outerBorderDepth);
        circleInnerBorderPaint.setStrokeWidth(innerBorderDepth);
        if (!isSelected) {
            textPaint.setColor(textColor);
            circlePaint.setColor(bgColor);
        } else {
            textPaint.setColor(selectedTextColor);
            circlePaint.setColor(selectedBgColor);
        }

    }

    private void measureText() {
        Rect r = new Rect();
        textPaint.getTextBounds(MEASURE_CHAR, 0, MEASURE_CHAR.length(), r);
        textPaint.getTextBounds(text, 0, text.length(), r);
        // This is the pixel height of the current text's bounding box; empty text gives zero.
        mTextHeight = r.height();
    }

    private void setPaths() {
        circlePath.reset();
        circleInnerBorderPath.reset();
        circleOuterBorderPath.reset();

        // For a width of 100 with an outer depth of 4 and an inner depth of 2, innerRadius is (50
        // - 2) - 2 - 1 = 45 and outerRadius becomes 48. The outer stroke then spans 46 to 50, and
        // the inner stroke spans 44 to 46, just inside it.
        float outerRadius = mWidth/2,
                innerRadius = (outerRadius - outerBorderDepth / 2) - outerBorderDepth / 2 - innerBorderDepth / 2;
        outerRadius = outerRadius - outerBorderDepth / 2;

        // The fill radius is half the width, so the circle fills the view only when it is square;
        // height only positions the centre.
        circlePath.addCircle(mWidth / 2, mHeight / 2, mWidth / 2, Path.Direction.CW);
        circleInnerBorderPath.addCircle(mWidth / 2, mHeight / 2, innerRadius, Path.Direction.CW);
        circleOuterBorderPath.addCircle(mWidth / 2, mHeight / 2, outerRadius, Path.Direction.CW);



    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(circlePath, circlePaint);

        // The border rings are drawn only while unselected, so a selected button shows a plain
        // filled circle.
        if (!isSelected) {
            canvas.drawPath(circleOuterBorderPath, circleOuterBorderPaint);
            canvas.drawPath(circleInnerBorderPath, circleInnerBorderPaint);
        }

        if (offsetText) {
            // The baseline sits half the text height below the centre, which centres the text's
            // bounds vertically. Since descent is positive, the offset variant moves the text down
            // by a sixth of it.
            canvas.drawText(text, mWidth / 2, mHeight / 2 + mTextHeight / 2 + textPaint.descent() / 6, textPaint);
        } else {
            canvas.drawText(text, mWidth / 2, mHeight / 2 + mTextHeight / 2, textPaint);
        }


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mWidth = w;
        mHeight = h;

        setPaths();
        invalidate();
    }



    // TypeFace
    @Override
    public void setTypeface(Typeface typeFace) {
        textPaint.setTypeface(typeFace);
        measureText();
        setPaths();
        invalidate();
    }


    /**
     * setPaints swaps the text and background colours between the normal and selected pairs.
     */
    public void setIsSelected(boolean addIsSelected) {
        isSelected = addIsSelected;
        setPaints();
        invalidate();
    }

    public boolean getQB_Selected() {
        return isSelected;
    }

    /**
     * This returns the width from the last onSizeChanged, so it is zero before layout.
     */
    public float getQBWidth(){
        return mWidth;
    }

    public void setText(String addText) {
        text = addText;
        measureText();
        setPaths();
        invalidate();
    }

    public String getText() {
        return text;
    }


    @Override
    public void setCustomTypeface(String customFont) {
        assetFontModule.setCustomTypeface(customFont);
    }

    @Override
    public void setTextSize(float pixels) { // in pixels
        textPaint.setTextSize(pixels);
        measureText();
        setPaths();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {

        // Only an unselected button reacts: it shows the selected colours while pressed and
        // restores the normal ones on release or cancel.
        if (!isSelected) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                textPaint.setColor(selectedTextColor);
                circlePaint.setColor(selectedBgColor);
                invalidate();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                textPaint.setColor(textColor);
                circlePaint.setColor(bgColor);
                invalidate();
            }
        }
        TactileUtil.clickIfValid(MenuItemQuantityButton.this, motionEvent);
        // Returning true consumes every event, which keeps the later UP or CANCEL events coming to
        // this view after a DOWN.
        return true;
    }

    public void offsetText(boolean offset) {
        // This does not invalidate, so the change appears at the next redraw.
        offsetText = offset;
    }
}
