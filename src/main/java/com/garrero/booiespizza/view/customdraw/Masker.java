/*
 * A view that fills an offscreen bitmap with a solid color, draws a horizontal gradient over it
 * with DST_OUT, and copies the result onto the screen. onSizeChanged creates the bitmap, the
 * full-size rectangle and the gradient. onDraw repeats the clear, fill, mask and copy steps each
 * frame.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class Masker extends View {

    // Initializations
    private Paint colorPaint, maskPaint;
    private int mWidth, mHeight;
    private Rect mRect;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private LinearGradient linearGradient;
    
    public Masker(Context context) {
        super(context);
        init();
    }

    public Masker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * Nothing is invalidated here, so a new color appears only at the next redraw.
     */
    public void setColor(int color) {
        colorPaint.setColor(color);
    }
    
    private void init() {
        maskPaint = new Paint();
        colorPaint = new Paint();
        mCanvas = new Canvas();
        colorPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(0x00000000);
        colorPaint.setColor(0xFFFFFFFF);
    }

    private void setDimensions() {
        mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);

        // Create the gradient, the gradient defines the start and end gradient colors
        linearGradient = new LinearGradient(0, mHeight / 2, mWidth, mHeight / 2, 0xFFFFFFFF, 
                0x00FFFFFF, Shader.TileMode.CLAMP);
        maskPaint.setShader(linearGradient);
        // The gradient runs from opaque at x = 0 to transparent at x = mWidth. Under DST_OUT the
        // fill is removed in proportion to the source alpha drawn at each point.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero dimensions become 4 because Bitmap.createBitmap rejects zero sizes.
        mWidth = (w == 0) ? 4 : w;
        mHeight = (h == 0) ? 4 : h;
        mRect = new Rect(0, 0, mWidth, mHeight);
        setDimensions();
    } 

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap persists between frames and DST_OUT works on what is already there, so it
        // must be cleared before each new fill.
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // clear the previous drawings
        mCanvas.drawRect(mRect, colorPaint);
        mCanvas.drawRect(mRect, maskPaint);        
        canvas.drawBitmap(mBitmap, 0, 0, colorPaint);
    }
    
}
