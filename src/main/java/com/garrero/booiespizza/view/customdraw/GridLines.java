/*
 * Draws a 3×3 grid of lines whose top strip fades out. The lines are drawn into an offscreen
 * bitmap, and a white-to-transparent gradient rectangle is then drawn over the top strip with
 * DST_OUT, which erases the lines there by the gradient's alpha. The result is copied to the
 * screen. The bitmap, gradient and cell sizes are rebuilt on each size change, and the bitmap is
 * cleared before every draw.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GridLines extends View {
    private static final float GRADIENT_RATIO = 0.16077349f;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private RectF rectF;
    private int mWidth,
            mHeight,
            rows,
            cols;
    private float cellWidth,
            cellHeight,
            gradienHeight;
    private Paint gridPaint,
            maskPaint;
    private LinearGradient linearGradient;

    public GridLines(Context context) {
        super(context);
        rows = 3;
        cols = 3;
        init();
    }

    public GridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = 3;
        cols = 3;
        init();
    }

    private void init() {
        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xffc6c6c6);
        gridPaint.setStrokeWidth(1);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        mCanvas = new Canvas();
        rectF = new RectF();
    }

    public void setGridColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }


    public void setStrokeWidth(float width) {
        gridPaint.setStrokeWidth(width);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is replaced by 4 because Bitmap.createBitmap rejects zero width or height.
        mWidth = (w == 0) ? 4 : w;
        mHeight = (h == 0) ? 4 : h;
        // Integer division gives whole-pixel cells; for example, 100 / 3 = 33.
        cellHeight = mHeight / rows;
        cellWidth = mWidth / cols;

        setDimensions();
        invalidate();
    }

    private void setDimensions() {
        mBitmap = Bitmap.createBitmap(mWidth, mHeight,
                Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
        gradienHeight = mHeight * GRADIENT_RATIO;
        // Goes from opaque at the top to transparent at gradienHeight. Under DST_OUT, the grid is
        // fully erased at the top edge and left untouched below the strip.
        linearGradient = new LinearGradient((mWidth / 2), 0, (mWidth / 2), gradienHeight, 0xffffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        maskPaint.setShader(linearGradient);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without this clear, lines from earlier frames would stay in the reused bitmap.
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR); // clear the previous drawings

        // Draw columns
        for (int i = 1; i < cols; i++)
            mCanvas.drawLine(i * cellWidth, 0, i * cellWidth, mHeight, gridPaint);

        // Draw rows
        for (int i = 1; i < rows; i++)
            mCanvas.drawLine(0, i * cellHeight, mWidth, i * cellHeight, gridPaint);

        rectF.set(0, 0, mWidth, gradienHeight);
        // The mask has to come after the lines, since DST_OUT only removes what is already in the
        // bitmap.
        mCanvas.drawRect(rectF, maskPaint);
        //finally draw the masked grid
        canvas.drawBitmap(mBitmap, 0, 0, gridPaint);
    }


    public float getCellWidth() {
        return cellWidth;
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
        // Uses the current mHeight, which is 0 before the first size change. rows must be nonzero,
        // or this integer division throws ArithmeticException.
        cellHeight = mHeight / rows;
        invalidate();
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
        // Same rule as setRows: uses the current width, and cols must be nonzero.
        cellWidth = mWidth / cols;
        invalidate();
    }
}
