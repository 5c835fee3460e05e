/*
 * Lists what TactileTextModule needs: colour access, the module itself and routed touch events.
 */
package com.garrero.booiespizza.view.extension;

import android.view.MotionEvent;

public interface TactileTextExtension {
    public int getTextColor();

    public void setTextColor(int color);

    public TactileTextModule getTactileTextModule();

    public boolean onTouchEvent(MotionEvent e);
}
