package com.garrero.booiespizza.view.module;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.view.customdraw.AmountView;
import com.garrero.booiespizza.view.extension.CNIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.mainscreens.AccountSettingsActivity;
import com.garrero.booiespizza.view.mainscreens.BaseActivity;
import com.garrero.booiespizza.view.mainscreens.BaseMenuActivity;
import com.garrero.booiespizza.view.mainscreens.LoginActivity;
import com.garrero.booiespizza.view.mainscreens.MenuActivity;
import com.garrero.booiespizza.view.mainscreens.MobileHubActivity;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.YesNoDialog;

public class SideBarMenuBuilder {
	/**
	 * Bundle key set to true when a non-menu screen starts MenuActivity, so that it opens with the
	 * cart shown.
	 */
	public static final String SHOW_CART = "com.garrero.booiespizza.ShowCart";

	/**
	 * These ratios are passed to the LayoutModule sizing methods for the cart icon's width,
	 * height, right padding and text size.
	 */
	private static final float VIEW_WIDTH_RATIO = 0.16375f;
	
	private static final float VIEW_HEIGHT_RATIO = 0.060182482f;

	private static final float VIEW_RIGHT_MARGIN_RATIO = 0.053125f;

	private static final float VIEW_TEXT_RATIO = 0.03763686f;

	/**
	 * Rebuilds every sidebar option from the current cart and login state. Listeners and options
	 * are cleared first, so calling this again never stacks duplicates or leaves stale quantity
	 * callbacks. The order of the add calls sets the on-screen order: cancel and current order
	 * (only when the cart has data), then settings, then login or logout.
	 */
	public static void buildMenu(final SideBarInterface sideBar, final Context context) {
		// Clear previous listeners.
		sideBar.getAppCart().clearAmountChangeListeners();
		// Clear existing options so rebuilding doesn't duplicate them.
		sideBar.clearSidebarOptions();
		Resources r = context.getResources();

		if(sideBar.getAppCart().hasData()){
			addCancelOrderOption(sideBar, context, r);
		}
		if(sideBar.getAppCart().hasData()){
			addCurrentOrderOption(sideBar, context, r);
		}
		addSettingsOption(sideBar, context, r);

		// Login/out
		if(!sideBar.getAppCreds().isLoggedIn()){
			addLoginOption(sideBar, context, r);
		} else {
			addLogoutOption(sideBar, context, r);
		}
	}

	/**
	 * Adds "cancel order", which asks for confirmation before emptying the cart. The lock taken on
	 * click is released by whichever dialog callback runs.
	 */
	private static void addCancelOrderOption(final SideBarInterface sideBar, Context context, Resources r) {
		sideBar.addSidebarOption(
				r.getString(R.string.sidebar_cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each option checks and takes the lock, so a second tap while a dialog or
						// transition is pending does nothing.
						if(!sideBar.isLocked()){
							// Lock the activity.
							sideBar.lockUp();

							// Yes / no model.
							YesNoDialog cancelDialog = new YesNoDialog();

							/*
							 * On confirmation callback. This one performs the actual order cancel.
							 */
							cancelDialog.setOnConfirmListener(new BaseModal.OnConfirmListener(){

								@Override
								public void onConfirm() {
									// Empty the cart.
									sideBar.getAppCart().emptyCart();
									// Leave the menu screen, or refresh the hub and close the sidebar.
									if(sideBar instanceof BaseMenuActivity){
										((BaseMenuActivity) sideBar).finish();
									} else if(sideBar instanceof MobileHubActivity){
										((MobileHubActivity) sideBar).refreshVisibleData();
										sideBar.closeSidebar();
									}
									// Both the menu and the hub paths release the lock here, after
									// the cart is emptied.
									sideBar.unLock();
								}
							});

							/*
							 * On cancel callback. This one unlocks the sidebar builder.
							 */
							cancelDialog.setOnCancelListener(new BaseModal.OnCancelListener(){

								@Override
								public void onCancel() {
									sideBar.unLock();
								}

							});

							/*
							 * Display the modal.
							 */
							cancelDialog.showMessage((FragmentActivity) sideBar,
									R.string.modal_cancel_order_message, 
									R.string.modal_cancel_order_title);
						}
					}
				},
				false,
				null);
	}

	/**
	 * Adds the option that opens the cart on menu screens, or returns to MenuActivity on other
	 * screens. It carries an icon view that shows the live cart quantity.
	 */
	private static void addCurrentOrderOption(final SideBarInterface sideBar, final Context context, Resources r) {
		View.OnClickListener onClick;
		String optionString;
		// This is dictating whether the option links to the menu or the cart.

		// Decide on a string text to use.
		// NOTE: This option can swap between "go to order" (ordering page) or "view my order" (menu page).
		if(sideBar instanceof BaseMenuActivity){
			// On a menu-based ActionBar'd activity, so allow ability to view cart.
			optionString = r.getString(R.string.sidebar_currentOrder);
		} else {
			// On some sort of brand or other kind of activity that needs to
			// redirect to ordering page.
			optionString = r.getString(R.string.sidebar_backToOrder);
		}
		
		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root, the layout_* attributes on the XML root view are not applied.
		View view = li.inflate(R.layout.sidebar_cart_icon, null, false);
		
		// Views.
		final AmountView amtView = (AmountView)view.findViewById(R.id.sb_amount_view);
		final CNTextView amount = (CNTextView)view.findViewById(R.id.sb_amount);
		final CNIcon icon = (CNIcon)view.findViewById(R.id.sb_icon);
		
		final LinearLayout text = (LinearLayout)view.findViewById(R.id.sb_amount_text);
		// Set the view's quantity.
		amount.setText(sideBar.getAppCart().getTotalQuantity());
		
		// Register to listen for amount change.
		sideBar.getAppCart().registerAmountChangeListener(new SimpleCallback(){

			@Override
			public void call() {
				amount.setText(sideBar.getAppCart().getTotalQuantity());
			}
			
		});
		
		// Sizing runs only for BaseActivity hosts, and only once the layout module is ready. Other
		// hosts keep the XML sizes.
		if(sideBar instanceof BaseActivity){
			final BaseActivity base = (BaseActivity)sideBar;
			final LayoutModule module = base.getLayoutModule();
			final View cartIconView = view;
			module.onReady(new SimpleCallback(){
	
				@Override
				public void call() {
					module.layoutTextSize(amount, VIEW_TEXT_RATIO);
					module.layoutTextSize(icon, VIEW_TEXT_RATIO);
					module.layoutWidth(amtView, VIEW_WIDTH_RATIO);
					module.layoutHeight(amtView, VIEW_HEIGHT_RATIO);
					module.layoutPaddingRight(cartIconView, VIEW_RIGHT_MARGIN_RATIO);
					module.layoutPaddingRight(text, VIEW_RIGHT_MARGIN_RATIO);
				}
				
			});
		}

		if(sideBar instanceof BaseMenuActivity){
			// On a menu-based ActionBar'd activity.
			onClick = new View.OnClickListener() {
				@SuppressWarnings("unused")
				@Override
				public void onClick(View v) {
					if(!sideBar.isLocked()){
						// Lock the activity.
						sideBar.lockUp();
						// Attempt to open the cart page.
						BaseMenuActivity menu = (BaseMenuActivity)sideBar;
						sideBar.closeSidebar();
						if(!menu.isCartOpen()){
							// Unlock before toggling the cart.
							menu.unLock();
							menu.toggleCart(null);
						}
					}
				}
			};
		} else {
			// Use intent to go back to ordering page and automagically open the cart.
			onClick = new View.OnClickListener() {
				@SuppressWarnings("unused")
				@Override
				public void onClick(View v) {
					if(!sideBar.isLocked()){
						// Lock the side bar.
						sideBar.lockUp();
						// Use the menu activity.
						Intent intent = new Intent(GarreRoApplication.getAppContext(), MenuActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean(SHOW_CART, true);
						intent.putExtras(bundle);
						// Start the activity.
						sideBar.startActivity(intent);
					}
				}
			};
		}
		// The icon view is attached only while the cart has data. Otherwise the option is added
		// without it.
		if(!sideBar.getAppCart().hasData()){
			view = null;
		}
		sideBar.addSidebarOption(
				optionString,
				onClick,
				true,
				view);
	}

	/**
	 * Adds "login", which opens LoginActivity and leaves the lock held.
	 */
	private static void addLoginOption(final SideBarInterface sideBar, final Context context, Resources r) {
		sideBar.addSidebarOption(
				r.getString(R.string.sidebar_login),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!sideBar.isLocked()){
							// Lock the sidebar builder.
							sideBar.lockUp();
							// Start the activity.
							Intent intent = new Intent(context, LoginActivity.class);
							sideBar.startActivity(intent);
						}
					}
				},
				false,
				null);
	}

	/**
	 * Adds "logout". Logging out happens only after the dialog is confirmed, and cancelling it
	 * releases the lock.
	 */
	private static void addLogoutOption(final SideBarInterface sideBar, final Context context, Resources r) {
		sideBar.addSidebarOption(
				r.getString(R.string.sidebar_logout),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!sideBar.isLocked()){
							// Lock the sidebar builder.
							sideBar.lockUp();

							// Yes / no model.
							YesNoDialog yesNoDialog = new YesNoDialog();

							/*
							 * On confirmation callback. This one performs the actual logout.
							 */
							yesNoDialog.setOnConfirmListener(new BaseModal.OnConfirmListener(){

								@Override
								public void onConfirm() {
									// Log out.
									sideBar.getAppCreds().logout();
									// Start the activity.
									Intent intent = new Intent(context, LoginActivity.class);
									sideBar.startActivity(intent);
								}
							});

							/*
							 * On cancel callback. This one unlocks the sidebar builder.
							 */
							yesNoDialog.setOnCancelListener(new BaseModal.OnCancelListener(){

								@Override
								public void onCancel() {
									sideBar.unLock();
								}

							});

							/*
							 * Display the modal.
							 */
							yesNoDialog.showMessage((FragmentActivity) sideBar,
									R.string.as_logout, 
									R.string.as_logout_title);
						}
					}
				},
				false,
				null);
	}

	/**
	 * Adds "settings", which opens AccountSettingsActivity.
	 */
	private static void addSettingsOption(final SideBarInterface sideBar, final Context context, Resources r) {
		sideBar.addSidebarOption(
				r.getString(R.string.sidebar_settings),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!sideBar.isLocked()){
							// Lock the sidebar builder.
							sideBar.lockUp();
							// Start the activity.
							Intent intent = new Intent(context, AccountSettingsActivity.class);
							sideBar.startActivity(intent);
						}
					}
				},
				false,
				null);
	}
}
