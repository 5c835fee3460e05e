/*
 * Draws a horizontal divider: a filled band whose free edge is a chain of cubic-curve scallops,
 * with an optional stroke (the trim) that follows the wave. onSizeChanged configures both paints
 * and builds both paths. onDraw only draws the cached paths, picking them by the drawBg and
 * drawTrim flags. The setters rebuild the paint or the paths they affect and invalidate. The
 * BOTTOM orientation keeps the band along the top edge, and TOP rotates the finished paths 180°
 * about the view centre.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.booiespizza.R;

import java.util.Locale;

public class WavyDivider extends View {

    public enum Orientation {
        TOP, //Wave open to Top
        BOTTOM, //Wave Open to Bottom
    }
    //Color
    private int color;
    private int trimColor;

    //Height of Control
    private float mHeight;
    //Width of Control
    private int mWidth;

    //Path of wave
    private Path path;

    //Matrix for calculations
    private Matrix matrix;

    //Path of the wave top trim
    private Path trimPath;

    //Paint for wave
    private Paint paint;

    //Paint for trim
    private Paint trimPaint;

    //Denotes the number of waves on top
    private int frequency = 10;

    //Denotes the Trim Width
    private float trimWidth;

    private boolean drawBg = true;
    private boolean drawTrim = false;

    private Orientation orientation = Orientation.BOTTOM;



    public WavyDivider(Context context) {
        super(context);
        init();
    }

    public WavyDivider(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WavyDivider, 0, 0);


        try {
            color = a.getColor(R.styleable.WavyDivider_colorW, 0x00000000);
            frequency = a.getInt(R.styleable.WavyDivider_frequency, 10);
            String oriString = a.getString(R.styleable.WavyDivider_orientation);
            // valueOf throws IllegalArgumentException for any text other than top or bottom, in
            // any letter case.
            if (oriString != null) orientation = Orientation.valueOf(oriString.trim().toUpperCase(Locale.US));
            drawTrim = a.getBoolean(R.styleable.WavyDivider_drawTrim, false);
            drawBg = a.getBoolean(R.styleable.WavyDivider_drawBg, true);
            trimWidth = a.getDimension(R.styleable.WavyDivider_trimWidth, 1.0f);
            trimColor = a.getColor(R.styleable.WavyDivider_trimColor, 0x00000000);
        }
        finally {
            a.recycle();
        }
        // The paints are configured in onSizeChanged, so the attribute values only need to be
        // stored here.
        init();

    }

    private void init() {
        paint = new Paint();
        matrix = new Matrix();
        path = new Path();
        trimPaint = new Paint();
        trimPath = new Path();



    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        setPaint();
        setPath();
    }

    private void setPaint() {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);

        trimPaint.setColor(trimColor);
        trimPaint.setStyle(Paint.Style.STROKE);
        trimPaint.setAntiAlias(true);
        trimPaint.setStrokeWidth(trimWidth);


    }

    private void setPath() {

        // Make waves to fill the whole divider's space.
        // Changes to Frequency will alter the width of the waves.
        float mWaveHeight = 0.30f * mHeight;
        // Each curve ends at crest and bulges toward peak or toward valley. For h=100, valley is
        // 30, crest 60 and peak 90.
        float valley = 0.30f * mHeight;
        float crest = valley + mWaveHeight;
        float peak = valley + 2 * mWaveHeight;

        // Both operands are ints, so the result is truncated: 405/10 gives 40. A frequency of 0
        // throws ArithmeticException here.
        float mWaveWidth = (mWidth / frequency);
        float controlX = 0.25f * mWaveWidth;

        boolean isPeak = true;

        float right = mWidth;

        // The trim points sit half a stroke width higher, so the stroke's lower edge follows the
        // filled wave.
        float valley2 = valley-(trimWidth/2 );
        float crest2 = crest - (trimWidth  /2 );
        float peak2 = peak - (trimWidth /2 );
        trimPath.reset();
        path.reset();

        // The fill begins along the top edge, runs down the right side to crest, and then the
        // waves run from right to left.
        path.moveTo(0,0);
        path.lineTo(mWidth,0);
        path.lineTo(mWidth,crest);
        trimPath.moveTo(mWidth, crest2 );


        float left = right - mWaveWidth;

        // Runs frequency + 1 times, so the last curve ends one wave width left of x = 0. Its
        // control points are a quarter wave width inside each end.
        for (int i = 0; i <= frequency; i++) {
            if(isPeak)
            {
                path.cubicTo(right - controlX, peak, left + controlX, peak, left, crest);
                trimPath.cubicTo(right - controlX, peak2, left + controlX, peak2, left, crest2);
            }
            else {
                path.cubicTo(right - controlX, valley, left + controlX, valley, left, crest);
                trimPath.cubicTo(right - controlX, valley2, left + controlX, valley2, left, crest2);
            }
            // Both branches just invert isPeak, so the curves alternate between bulging down to
            // peak and up to valley.
            if(isPeak) isPeak = !isPeak;
            else isPeak = !isPeak;
            right = left;
            left = right - mWaveWidth;
        }
        // Closing joins the last wave end back to (0,0), completing the band along the top. The
        // trim path is left open because it is only stroked.
        path.close();
        if(orientation == Orientation.TOP)
        {
            matrix.reset();
            // The 180° turn about the centre moves the band to the bottom edge, with the waves
            // facing up.
            matrix.setRotate(180,mWidth/2,mHeight/2);
            path.transform(matrix);
            trimPath.transform(matrix);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawBg) canvas.drawPath(path, paint);
        if(drawTrim) canvas.drawPath(trimPath,trimPaint);


    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        setPaint();
        invalidate();
    }



    public int getFrequency() {
        return frequency;
    }

    /**
     * Only the paths are rebuilt. Before the first layout they are built with a size of zero and
     * replaced in onSizeChanged.
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
        setPath();
        invalidate();
    }

    public void setTrimColor(int trimColor)
    {
        this.trimColor = trimColor;
        setPaint();
        invalidate();
    }

    public void setDrawBg(boolean drawBg)
    {
        this.drawBg = drawBg;
        invalidate();
    }
    public void setDrawTrim(boolean drawTrim)
    {
        this.drawTrim = drawTrim;
        invalidate();
    }

    /**
     * The width changes both the stroke and the trim offset, so both the paint and the paths are
     * rebuilt.
     */
    public void setTrimWidth(float trimWidth)
    {
        this.trimWidth = trimWidth;
        setPaint();
        setPath();
        invalidate();

    }

    public int getTrimColor()
    {
        return this.trimColor;
    }

    public float getTrimWidth()
    {
        return this.trimWidth;
    }



}
