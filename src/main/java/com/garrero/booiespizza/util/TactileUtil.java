/*
 * Adds press feedback to a container, using one of two methods. The first is a colored, rounded
 * box that appears on touch down and fades out on release or cancel. The second animates the
 * container's background color. Each setup installs a touch listener that calls touchUp on
 * TactileGroup containers when the touch ends. On a release that lands inside the target view's
 * width and height, it calls performClick on that view.
 */
package com.garrero.booiespizza.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.component.TactileGroup;
import com.nineoldandroids.view.ViewHelper;

public class TactileUtil {
	public static void setupTactileButton(final ViewGroup viewGroup, final View touchListener, final int tactileColor, boolean isTopLeftRound,
			boolean isTopRightRound, boolean isBottomRightRound, boolean isBottomLeftRound) {
		final Context context = GarreRoApplication.getAppContext();
		final View selectionBox = new View(context);

		float radius = context.getResources().getDimension(R.dimen.base_corner_radius);

		// RoundRectShape takes an x and a y radius for each corner, clockwise from top-left. With
		// radius 8 and only the top flags true, this gives {8,8,8,8,0,0,0,0}.
		float[] outerRadii = new float[] { isTopLeftRound ? radius : 0, isTopLeftRound ? radius : 0,
				isTopRightRound ? radius : 0, isTopRightRound ? radius : 0,
				isBottomRightRound ? radius : 0, isBottomRightRound ? radius : 0,
				isBottomLeftRound ? radius : 0, isBottomLeftRound ? radius : 0 };
		// Null inset and inner radii make a solid filled rounded rectangle.
		RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable background = new ShapeDrawable(shape);

		background.getPaint().setColor(tactileColor);
		ViewUtil.setBackground(selectionBox, background);
		// Starts fully transparent, so the box is invisible until pressed.
		ViewHelper.setAlpha(selectionBox, 0);
		// Index 0 draws the box behind the container's existing children.
		viewGroup.addView(selectionBox, 0);
		// Must follow addView: the new view has no layout params until it is added, and the fill
		// helper edits those params.
		ViewUtil.makeLayoutFillParent(selectionBox);

		viewGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				// Returning false for a non-clickable target means no highlight, no click, and no
				// further events of that gesture for this listener.
				if (!touchListener.isClickable()) {
					result = false;
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						ViewHelper.setAlpha(selectionBox, 1);
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						AnimUtil.animateAlpha(selectionBox, 0, 200);
						if (viewGroup instanceof TactileGroup) {
							TactileGroup tg = (TactileGroup) viewGroup;
							tg.touchUp();
						}
					}

					// Only a release can click; a cancel just fades the box.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// The point tested is in the container's coordinates, checked against the
						// target's width and height.
						clickIfValid(touchListener, event);
					}
				}
				return result;
			}
		});
	}

	/**
	 * Moving the hit rect to the origin leaves only width and height, and contains() excludes the
	 * right and bottom edges. For a view 100 px wide, x 99.4 rounds to 99 and clicks, while x 99.6
	 * rounds to 100 and does not.
	 */
	public static void clickIfValid(View v, MotionEvent event) {
		Rect r = new Rect();
		v.getHitRect(r);
		r.set(0, 0, r.width(), r.height());

		if (event.getAction() == MotionEvent.ACTION_UP && r.contains(Math.round(event.getX()), Math.round(event.getY()))) {
			v.performClick();
		}
	}

	public static void setupTactileButtonOverlay(final ViewGroup viewGroup, final View touchListener, final int tactileColor, boolean isTopLeftRound,
			boolean isTopRightRound, boolean isBottomRightRound, boolean isBottomLeftRound) {

		final Context context = GarreRoApplication.getAppContext();
		final View selectionBox = new View(context);

		float radius = context.getResources().getDimension(R.dimen.base_corner_radius);

		float[] outerRadii = new float[] { isTopLeftRound ? radius : 0, isTopLeftRound ? radius : 0,
				isTopRightRound ? radius : 0, isTopRightRound ? radius : 0,
				isBottomRightRound ? radius : 0, isBottomRightRound ? radius : 0,
				isBottomLeftRound ? radius : 0, isBottomLeftRound ? radius : 0 };
		RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
		ShapeDrawable background = new ShapeDrawable(shape);

		background.getPaint().setColor(tactileColor);
		ViewUtil.setBackground(selectionBox, background);
		ViewHelper.setAlpha(selectionBox, 0);
		// Added last, so the box draws over the other children as an overlay.
		viewGroup.addView(selectionBox);
		ViewUtil.makeLayoutFillParent(selectionBox);

		// Set on the target itself, so the event coordinates and the bounds test are both the
		// target's own.
		touchListener.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewHelper.setAlpha(selectionBox, 1);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					AnimUtil.animateAlpha(selectionBox, 0, 200);
					if (viewGroup instanceof TactileGroup) {
						TactileGroup tg = (TactileGroup) viewGroup;
						tg.touchUp();
					}
				}
				Rect r = new Rect();
				v.getHitRect(r);
				r.set(0, 0, r.width(), r.height());
				if (event.getAction() == MotionEvent.ACTION_UP && r.contains(Math.round(event.getX()), Math.round(event.getY()))) {
					v.performClick();
				}
				// Always consumes the event, clickable or not, so the target's own onTouchEvent
				// never runs.
				return true;
			}
		});
	}

	/**
	 * No overlay view here; the container's background animates to tactileColor in 50 ms on press
	 * and back to originalColor in 200 ms on release or cancel.
	 */
	public static void setupTactileButtonUseBg(final ViewGroup viewGroup, final View touchListener, final int tactileColor, final int originalColor,
			boolean isTopLeftRound, boolean isTopRightRound, boolean isBottomRightRound, boolean isBottomLeftRound) {
		viewGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = true;
				if (!touchListener.isClickable()) {
					result = false;
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						AnimUtil.animateViewColor("backgroundColor", originalColor, tactileColor, viewGroup, 50);
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						AnimUtil.animateViewColor("backgroundColor", tactileColor, originalColor, viewGroup, 200);
						if (viewGroup instanceof TactileGroup) {
							TactileGroup tg = (TactileGroup) viewGroup;
							tg.touchUp();
						}
					}

					if (event.getAction() == MotionEvent.ACTION_UP) {
						clickIfValid(touchListener, event);
					}
				}
				return result;
			}
		});
	}
}
