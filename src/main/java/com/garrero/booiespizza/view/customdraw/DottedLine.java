/*
 * Draws either a vertical column of five filled dots or a horizontal dashed line with round caps,
 * depending on the dLineOrientation attribute, which defaults to vertical. The constructor reads
 * the colour and orientation, and setup configures the paint for the chosen orientation. The path
 * needs the view size, so it is built in onSizeChanged.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;

public class DottedLine extends View {

    /**
     * The share of the height left empty above the first dot and below the last.
     */
    private static final float DOTS_PAD_RATIO = .15130435f;
    private static final float NUM_DOTS = 5f;
    private static final int DEFAULT_STROKE_WIDTH = 2;
    private static final int DEFAULT_WIDTH = 2;
    private static final int DEFAULT_SPACING = 15;

    private float strokeWidth;
    private Paint paint;
    private Path path;
    float mWidth,
          mHeight;

    Orientation orientation = Orientation.VERTICAL;
    int color;

    private enum Orientation{
        VERTICAL, HORIZONTAL;
    }

    public DottedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = DEFAULT_STROKE_WIDTH;
        init();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DottedLine, 0, 0);
        try {
            color = a.getColor(R.styleable.DottedLine_lineColor, 0);

            String orientationAttr = a.getString(R.styleable.DottedLine_dLineOrientation);
            if(orientationAttr != null)
                orientation = Orientation.valueOf(orientationAttr.toUpperCase(GarreRoApplication.getLocale()).trim());
        }finally {
            a.recycle();
        }
        setup();
    }

    private void init() {
        path = new Path();
        paint = new Paint();
    }

    private void setup() {
        paint.setColor(color);
        if(orientation == Orientation.HORIZONTAL) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(strokeWidth);
            // Draws 2 px on and 15 px off; with round caps, each short dash looks like a dot.
            paint.setPathEffect(new DashPathEffect(new float[] {DEFAULT_WIDTH, DEFAULT_SPACING}, 0));
        } else {
            paint.setStyle(Paint.Style.FILL);
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, paint);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;

        setPath();
        invalidate();
    }

    private void setPath() {
        path.reset();
        if(orientation == Orientation.VERTICAL) {


            float x = mWidth/2;
            float y = mHeight * DOTS_PAD_RATIO;

            float radius = strokeWidth * 1.15f;
            // The space between dots is what remains after the top and bottom padding and five
            // diameters, shared over four gaps. Adding one diameter turns it into a
            // centre-to-centre step. For example, with height 200, padding 30 and radius 2.3, the
            // gap is (200 − 60 − 23) / 4 = 29.25 and the step is 33.85.
            float spacing = (mHeight - (y * 2) - (radius * 2 * NUM_DOTS)) / (NUM_DOTS - 1);
            spacing += radius * 2;



            path.reset();
            // NUM_DOTS is a float, but the comparison still runs the loop five times.
            for(int i = 0; i < NUM_DOTS; i++){
                path.addCircle(x, y, radius, Path.Direction.CW);
                y += spacing;
            }
        } else {
            float y = mHeight / 2;
            path.moveTo(0, y);
            path.lineTo(mWidth, y);
        }
    }

}
