/*
 * Draws a horizontal line at three quarters of the view height, starting at the left edge and
 * covering the fraction of the width held in strikePercentage. strike and unStrike animate that
 * fraction up to one or down to zero through the inner Animation, which rebuilds the path and
 * redraws on each frame. setIsStriked jumps straight to either end. isStruck records the target
 * state and is set as soon as an animation starts.
 */
package com.garrero.booiespizza.view.customdraw;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.garrero.booiespizza.R;

public class StrikeThrough extends View {
	private Paint strikePaint;
	private Path strikePath;

	private int mWidth;
	private int mHeight;

	private boolean isStruck;
	private float strikePercentage;

	private StrikeAnimator strikeAnimator;

	/**
	 * A non-static inner class, so each frame can write strikePercentage and call setPath on the
	 * owning view.
	 */
	public class StrikeAnimator extends Animation {
		private boolean inverse = false;

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Forward runs follow interpolatedTime from 0 to 1. Inverse runs mirror it, so the
			// line shrinks back from full width.
			strikePercentage = 1f * interpolatedTime;	
			
			if (inverse) {
				strikePercentage = 1f - strikePercentage;
			}
			
			setPath();
			invalidate();
		}

		public void inverse(boolean inverse) {
			this.inverse = inverse;
		}
	}

	public StrikeThrough(Context context, AttributeSet attrs) {
		super(context, attrs);
		isStruck = false;
		strikePercentage = 0;
		init();
		
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.StrikeThrough);

		try {
			strikePaint.setColor(styledAttrs.getColor(R.styleable.StrikeThrough_striked_color, 0x000000));
			strikePaint.setStrokeWidth(styledAttrs.getDimension(R.styleable.StrikeThrough_striked_width, 1));
		} finally {
			styledAttrs.recycle();
		}
		
	}
	
	private void init() {
		strikePaint = new Paint();
		strikePaint.setAntiAlias(true);
		strikePaint.setStyle(Style.STROKE);
		strikeAnimator = new StrikeAnimator();
		strikePath = new Path();	
	}

	private void setPath() {
		strikePath.reset();

		// At zero the path stays empty and onDraw draws nothing. Otherwise, with height 40, width
		// 200 and fraction 0.5, the line runs from (0,30) to (100,30); mHeight / 2 uses integer
		// division.
		if (strikePercentage > 0) {
			strikePath.moveTo(0, mHeight / 2 + mHeight*.25f);
			strikePath.lineTo(mWidth * strikePercentage, mHeight / 2 + mHeight*.25f);
		}
	}
	
	protected void onDraw (Canvas canvas) {
		super.onDraw(canvas);

		if (!strikePath.isEmpty()) {
			canvas.drawPath(strikePath, strikePaint);
		}
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;
		mHeight = h;
		
		setPath();
		
		invalidate();
	}

	public void strike(long duration) {
		// Calls made while already struck do nothing. reset lets the same animator instance run
		// again from its start.
		if (!isStruck) {
			strikeAnimator.inverse(false);
			strikeAnimator.reset();
			strikeAnimator.setDuration(duration);
			this.startAnimation(strikeAnimator);

			isStruck = true;
		}
	}

	public void unStrike(long duration) {
		if (isStruck) {
			strikeAnimator.inverse(true);
			strikeAnimator.reset();
			strikeAnimator.setDuration(duration);
			this.startAnimation(strikeAnimator);
			isStruck = false;
		}
	}
	
	public void setIsStriked(boolean striked) {
		isStruck = striked;
		
		if (isStruck) {
			strikePercentage = 1.0f;
		} else {
			strikePercentage = 0.0f;
		}
		
		setPath();
		invalidate();
	}

	public boolean isStruck() {
		return isStruck;
	}
}
