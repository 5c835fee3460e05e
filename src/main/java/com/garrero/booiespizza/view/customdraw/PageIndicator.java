package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.garrero.booiespizza.R;

/**
 * A row of dots, one per page, centred in the view; the dot of the active page is opaque.
 * The dots are as high as the view.
 */
public class PageIndicator extends View {
    private static final int INACTIVE_ALPHA = 0x55;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int totalNoOfDots;
    private int activeDot;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.app_color));
    }

    public void setTotalNoOfDots(int totalNoOfDots) {
        this.totalNoOfDots = totalNoOfDots;
        invalidate();
    }

    public void setActiveDot(int activeDot) {
        this.activeDot = activeDot;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dots are as high as the view, so n dots need a width of about 3 * radius * (n - 1) +
        // 2 * radius.
        float radius = getHeight() / 2f;
        // Centres are 3 radii apart, which leaves one radius of gap; e.g. height 10 gives radius 5
        // and centres 15 apart.
        float step = radius * 3;
        // x is the first centre; the centres span step * (n - 1), centred in the width.
        float x = (getWidth() - step * (totalNoOfDots - 1)) / 2f;
        for (int i = 0; i < totalNoOfDots; i++) {
            // An activeDot outside 0..n-1 leaves every dot faint.
            paint.setAlpha(i == activeDot ? 0xFF : INACTIVE_ALPHA);
            canvas.drawCircle(x + step * i, radius, radius, paint);
        }
    }
}
