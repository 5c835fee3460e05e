/*
 * Contract for the host the sidebar works with: it hands out the app's data, shopping-cart and
 * credentials controllers and the SideBarModule, launches activities, exposes a lock state, and
 * manages the sidebar's option list and its open or closed state.
 */
package com.garrero.booiespizza.view.module;

import android.content.Intent;
import android.view.View;

import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;

public interface SideBarInterface {
    public AppDataController getAppData();
    public AppShoppingCartController getAppCart();
    public AppCredentialsController getAppCreds();
    public SideBarModule getSideBarModule();

	/** Launch an activity */
    public void startActivity(Intent intent);
	/** Launch an activity for a result with the given requestCode */
    public void startActivityForResult(Intent intent, int requestCode);
	/** Lock/Unlock the interface */
    public void lockUp();
    public void unLock();
    public boolean isLocked();
    public void clearSidebarOptions();
    /**
     * Each option is registered under a string key with its click listener, a navigate flag and a
     * forward view.
     */
    public void addSidebarOption(String key, View.OnClickListener onClick, boolean navigate, View forwardView);
    public void openSidebar();
    public void closeSidebar();
}
