/*
 * RelativeLayout that takes horizontal drags away from its children once a SideBarModule is
 * attached, so this view handles the rest of the gesture in its own onTouchEvent. init computes an
 * edge zone from the screen width and the system touch slop; onInterceptTouchEvent accumulates
 * movement since ACTION_DOWN and intercepts when the drag is mostly horizontal and beyond the
 * slop. A flag records whether the press started inside the zone and is cleared on ACTION_UP.
 */
package com.garrero.booiespizza.view.module;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.util.DisplayUtil;

public class SideBarContainer extends RelativeLayout { 

	private SideBarModule sideBarModule;
	
	public SideBarModule getSideBarModule() {
		return sideBarModule;
	}
	public void setSideBarModule(SideBarModule sideBarModule) {
		this.sideBarModule = sideBarModule; 
	}

	public SideBarContainer(Context context) {
		super(context);
		init();
	}
	public SideBarContainer(Context context, SideBarModule sideBarModule) {
		super(context);
		this.sideBarModule = sideBarModule;
		init();
	}
	
	private static final float SIDE_BAR_MOVE_THRESHOLD_PRECENTAGE = 0.01F;
	private static final float SIDE_BAR_THRESHOLD_PERCENTAGE = 1.0F;
	private float sideBarThreshold; 
	private float movementThreshold;
	private void init() { 
		// determine the sidebar pixel threshold 
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point p = DisplayUtil.getScreenSize(display); 
		// With the percentage at 1.0 the zone spans the full screen width, so any x on screen
		// qualifies.
		sideBarThreshold = SIDE_BAR_THRESHOLD_PERCENTAGE * p.x;

		// get the movement threshold for the sidebar
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		 movementThreshold = vc.getScaledTouchSlop();
	}
	
	private float lastX;
	private float lastY;
	private float xDistance;
	private float yDistance;
	private float originX;
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
		// capture distances
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        xDistance = 0;
	        yDistance = 0;
	        originX = event.getX();
	    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	        // Summed deltas since the last ACTION_DOWN, because lastX and lastY are refreshed on
	        // every event.
	        xDistance += event.getX() - lastX;
	        yDistance += event.getY() - lastY;
	    } 
	    lastX = event.getX();
	    lastY = event.getY(); 


		// test if sidebar should intercept move events
	    if(sideBarModule != null && (event.getX() < sideBarThreshold || sideBarModule.isOpen())) {
		    if(event.getAction() == MotionEvent.ACTION_DOWN) {
		    	originX = event.getX();
		    	touchWentDownInsideThreshold = true;
		    } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
		    	// With a slop of 16, a move 30 px right of the press with 30 horizontal and 10
		    	// vertical accumulated is intercepted, and returning true routes the rest of the
		    	// gesture to onTouchEvent.
		    	if((Math.abs(event.getX() - originX) > movementThreshold && 
		    			Math.abs(xDistance) > Math.abs(yDistance))) { 
		    		return true;
		    	} 
		    }
	    } 
	    
	    return super.onInterceptTouchEvent(event);
	}
	private boolean touchWentDownInsideThreshold;
	@Override
    public boolean onTouchEvent(MotionEvent event) {		
	    if(event.getAction() == MotionEvent.ACTION_UP) {
	    	// Only reset here, so the flag stays set until an ACTION_UP reaches this view's own
	    	// onTouchEvent.
	    	touchWentDownInsideThreshold = false;
	    }

	    return super.onTouchEvent(event);
	}
	
	public boolean touchWentDownInsideThreshold() {
		return touchWentDownInsideThreshold;
	}
	
	public float getMovementThreshold() {
		return movementThreshold;
	}

	public float getSidebarThreshold() {
		return sideBarThreshold;
	}
	
}
