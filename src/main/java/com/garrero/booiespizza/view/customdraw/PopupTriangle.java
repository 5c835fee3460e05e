package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.booiespizza.R;

public class PopupTriangle extends View {
    private float mWidth;
    private float mHeight;
    private Path path;
    private Paint paint;

    /**
     * Each vertex is a fraction of the view size. For example, "0.5,0" on a 40px wide view gives x
     * = 20. An unset vertex stays at 0,0.
     */
    private float[] coord1 = new float[2];
    private float[] coord2 = new float[2];
    private float[] coord3 = new float[2];

    public PopupTriangle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The paint must exist before the attribute block sets its colour.
        init();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupTriangle);
        try {
            String coord1Str = a.getString(1);
            parseCoord(coord1Str, coord1);
            String coord2Str = a.getString(2);
            parseCoord(coord2Str, coord2);
            String coord3Str = a.getString(3);
            parseCoord(coord3Str, coord3);
            paint.setColor(a.getColor(0, Color.TRANSPARENT));
        } finally {
            a.recycle();
        }
    }

    /**
     * Takes coord string in the form "x,y" and stuffs them into the passed in the float
     * array.
     */
    private void parseCoord(String coordStr, float[] coord) {
        // Null input or fewer than two parts leaves the coordinate unchanged. A non-numeric part
        // makes Float.parseFloat throw NumberFormatException.
        if (coordStr != null) {
            String[] coordStrings = coordStr.split(",");
            if (coordStrings.length >= 2) {
                // Only get the first 2 values (x,y)
                for (int i = 0; i < 2; i++) {
                    coord[i] = Float.parseFloat(coordStrings[i]);
                }
            }
        }
    }

    private void init() {
        this.path = new Path();
        this.paint = new Paint();

        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The path is built only here, so it stays empty until the first layout.
        this.mWidth = w;
        this.mHeight = h;

        // Re-adjust the geometry
        setupPath();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void setupPath() {
        path.reset();

        // Move to the starting corner
        path.moveTo(coord1[0] * mWidth, coord1[1] * mHeight);

        // Draw a line to the second corner
        path.lineTo(coord2[0] * mWidth, coord2[1] * mHeight);

        // Draw a line to the third corner
        path.lineTo(coord3[0] * mWidth, coord3[1] * mHeight);

        // Close out the path and we're ready to go
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        // The triangle is drawn after super.draw, so it lies on top of everything the view itself
        // draws, background included.
        super.draw(canvas);

        // Draw the triangle
        canvas.drawPath(path, paint);
    }
}
