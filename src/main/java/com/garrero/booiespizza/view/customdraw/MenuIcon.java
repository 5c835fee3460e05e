package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrero.booiespizza.view.extension.TactileTextExtension;
import com.garrero.booiespizza.view.extension.TactileTextModule;

/**
 * The sidebar button: three horizontal strokes. Its colour is its "text colour", so it
 * tactiles like the title bar's text buttons.
 */
public class MenuIcon extends View implements TactileTextExtension {
    private TactileTextModule tactileTextModule = new TactileTextModule(this);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MenuIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ROUND caps reach half a stroke width past each end of a line, which the inset in onDraw
        // allows for.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getColor() {
        return paint.getColor();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setColor(ColorStateList colors) {
        // Only the default colour is used; the colours for pressed and other states are dropped.
        setColor(colors.getDefaultColor());
    }

    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    @Override
    public int getTextColor() {
        return getColor();
    }

    @Override
    public void setTextColor(int color) {
        setColor(color);
    }

    @Override
    public TactileTextModule getTactileTextModule() {
        return tactileTextModule;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        tactileTextModule.onTouchEvent(e);
        // The tactile module sees every event first. The View's own result is still returned, so
        // clicks work as usual.
        return super.onTouchEvent(e);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half a stroke in from each padded edge, so thick strokes and their caps stay inside the
        // padding.
        float inset = paint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        float top = getPaddingTop() + inset;
        float bottom = getHeight() - getPaddingBottom() - inset;
        for (int i = 0; i < 3; i++) {
            // Lines at the top, the middle and the bottom; e.g. top 2 and bottom 22 give y = 2, 12
            // and 22.
            float y = top + (bottom - top) * i / 2;
            canvas.drawLine(left, y, right, y, paint);
        }
    }
}
