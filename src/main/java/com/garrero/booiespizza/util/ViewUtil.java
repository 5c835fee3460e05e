/*
 * Version-dependent wrappers for a few View operations: reading a color, setting layout width or
 * height to fill the parent or wrap content, setting a background drawable, and removing a global
 * layout listener. The public methods that have two paths check SDK_INT and route to the call that
 * level provides. The older call sits in its own method with deprecation warnings suppressed, and
 * the newer one is marked @TargetApi so lint accepts it.
 */
package com.garrero.booiespizza.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

public class ViewUtil {

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int id) {
        // Context.getColor exists from API 23 onward; below that, the Resources lookup is the only
        // option.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

	public static void makeLayoutFillParentHeight(View v) {
		// FILL_PARENT and MATCH_PARENT are the same value, -1, so both branches set the same
		// width; the split only picks which constant name is used.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			newMakeLayoutFillParentHeight(v);
		} else {
			oldMakeLayoutFillParentHeight(v);
		}
	}

	public static void makeLayoutFillParentWidth(View v) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			newMakeLayoutFillParentWidth(v);
		} else {
			oldMakeLayoutFillParentWidth(v);
		}
	}

	/**
	 * Every layout helper here edits getLayoutParams() in place, which is null until the view has
	 * params, for example before it is added to a parent; call these afterwards.
	 */
	public static void makeLayoutFillParent(View v) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			newMakeLayoutFillParentWidth(v);
			newMakeLayoutFillParentHeight(v);
		} else {
			oldMakeLayoutFillParentWidth(v);
			oldMakeLayoutFillParentHeight(v);
		}
	}

	// For the old API levels.
	@SuppressWarnings("deprecation")
	private static void oldMakeLayoutFillParentWidth(View v) {
		ViewGroup.LayoutParams tmp = v.getLayoutParams();
		tmp.width = ViewGroup.LayoutParams.FILL_PARENT;
		// Setting the params back, rather than only mutating them, makes the view request a new
		// layout.
		v.setLayoutParams(tmp);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private static void newMakeLayoutFillParentWidth(View v) {
		ViewGroup.LayoutParams tmp = v.getLayoutParams();
		tmp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		v.setLayoutParams(tmp);
	}

	// For the old API levels.
	@SuppressWarnings("deprecation")
	private static void oldMakeLayoutFillParentHeight(View v) {
		ViewGroup.LayoutParams tmp = v.getLayoutParams();
		tmp.height = ViewGroup.LayoutParams.FILL_PARENT;
		v.setLayoutParams(tmp);
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private static void newMakeLayoutFillParentHeight(View v) {
		ViewGroup.LayoutParams tmp = v.getLayoutParams();
		tmp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		v.setLayoutParams(tmp);
	}

	public static void makeLayoutWrapContent(View v) {
		makeLayoutWrapContentHeight(v);
		makeLayoutWrapContentWidth(v);
	}

	public static void makeLayoutWrapContentWidth(View v) {
		ViewGroup.LayoutParams tmp = v.getLayoutParams();
		tmp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		v.setLayoutParams(tmp);
	}

	public static void makeLayoutWrapContentHeight(View v) {
		ViewGroup.LayoutParams tmp = v.getLayoutParams();
		tmp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		v.setLayoutParams(tmp);
	}

	public static void setBackground(View v, Drawable d) {
		// View.setBackground arrived in API 16; older levels only have setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			setBackground_NewApi(v, d);
		} else {
			setBackground_OldApi(v, d);
		}
	}

	// For the old API levels.
	@SuppressWarnings("deprecation")
	private static void setBackground_OldApi(View v, Drawable d) {
		v.setBackgroundDrawable(d);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void setBackground_NewApi(View v, Drawable d) {
		v.setBackground(d);
	}

	public static void removeGlobalLayoutListener(View v, OnGlobalLayoutListener onGlobalLayoutListener) {
		ViewTreeObserver obs = v.getViewTreeObserver();
		// API 16 renamed the removal method; older levels use removeGlobalOnLayoutListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			removeGlobalLayoutListener_new(obs, onGlobalLayoutListener);
		} else {
			removeGlobalLayoutListener_old(obs, onGlobalLayoutListener);
		}
	}

	// For the old API levels.
	@SuppressWarnings("deprecation")
	private static void removeGlobalLayoutListener_old(ViewTreeObserver obs, OnGlobalLayoutListener onGlobalLayoutListener) {
		obs.removeGlobalOnLayoutListener(onGlobalLayoutListener);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static void removeGlobalLayoutListener_new(ViewTreeObserver obs, OnGlobalLayoutListener onGlobalLayoutListener) {
		obs.removeOnGlobalLayoutListener(onGlobalLayoutListener);
	}
}
