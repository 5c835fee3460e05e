/*
 * Shows the current restaurant's menus as an expandable list with a pinned group header, plus a
 * sidebar opened from the left header button and a cart toggled from the right one. Each resume
 * dismisses leftover loading dialogs, rebuilds the sidebar, and then does one of three things:
 * refreshes restaurants behind a loading dialog, refreshes silently when the cart is open, or
 * loads the menu items. initMenuItems branches on the app data menu state, and waitForMenu shows a
 * loading dialog and registers a callback that builds the list or shows a failure modal. The
 * isPaused flag, set in onPause and cleared in onResumeFragments, keeps these paths from showing
 * dialogs while paused. Picking an item opens ItemDetailsActivity for a result, and an OK result
 * plays a cart animation.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.AnalyticHooks;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.model.CNMenu;
import com.garrero.booiespizza.model.CNMenuItem;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.adapters.ExpandableListItemAdapter;
import com.garrero.booiespizza.view.adapters.MenuAnimatedListAdapter;
import com.garrero.booiespizza.view.customdraw.MenuIcon;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.LoadingDialog;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.garrero.booiespizza.view.module.SideBarInterface;
import com.garrero.booiespizza.view.module.SideBarMenuBuilder;
import com.garrero.booiespizza.view.module.SideBarModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;

public class MenuActivity extends BaseMenuActivity implements SideBarInterface, MenuAnimatedListAdapter.ChildClickDelegate {
    /**
     * Request code for ItemDetailsActivity; onActivityResult plays the added-to-cart animation
     * only for this code together with RESULT_OK.
     */
    private static final int REQUEST_ADD_ITEM = 0x61;
    /**
     * Tag shared by the refresh dialog in onResumeFragments and the dialog shown in waitForMenu.
     */
    private static final String WAIT_FOR_MENU_TAG = "WAIT_FOR_MENU_DIALOG";

    private SideBarModule sideBarModule;
    private MenuIcon menuIcon;

    /**
     * Filled from appData in setMenuItems; a length of zero shows the empty message, one
     * auto-expands that menu, and more just build the list.
     */
    private CNMenu[] menus;

    /**
     * Header view living in the pinned layout; replaced on each setMenuItems call and rebound on
     * every scroll, where it is passed back to the adapter for reuse.
     */
    private View mPinnedHeader;

    private boolean isPaused;

    /**
     * Counts item selections, capped at five for analytics, and reset in onCloseApp after it picks
     * which close-app event to report.
     */
    private int itemClicks;

    private LoadingDialog loadingDialog;

    /**
     * Loading dialog whose menu finished loading while the activity was paused; onResumeFragments
     * dismisses it.
     */
    protected DialogFragment dialogToDismissOnResume;

    /**
     * First visible list position, updated on scroll; tapping the pinned header toggles this
     * group.
     */
    protected int selectedPosition;
    /**
     * Empty-menu message added next to the list, or null while it is not shown.
     */
    private CNTextView noItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts the menu download early, so by the time onResumeFragments calls initMenuItems the
        // state may already be LOADED or IN_PROGRESS.
        appData.downloadCurrentRestaurantMenus();

        getLayoutInflater().inflate(R.layout.menu_activity, baseContent);

        viewTitle.setText(R.string.menu_title);

        sideBarModule = new SideBarModule(getApplicationContext(), getLayoutInflater(), getLayoutModule(), base, true);
        sideBarModule.setAlphaOut(false);
        sideBarModule.setBufferMainScreenOnSideBarPullOut(false);

        menuIcon = (MenuIcon) getLayoutInflater().inflate(R.layout.sidebar_icon, leftButton, false);
        setLeftButtonView(menuIcon);
        // The sidebar icon takes the cart button's text colors, and its tactile idle color is then
        // copied from the icon's color.
        menuIcon.setColor(cartButton.getTextColors());
        menuIcon.getTactileTextModule().setIdleColor(menuIcon.getColor());

        ViewHelper.setTranslationY(titleDivider, -1);

        cartAmount.setText(appCart.getTotalQuantity());
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();

        LayoutModule m = getLayoutModule();
        m.layoutWidth(menuIcon, 0.078125f);
        m.layoutHeight(menuIcon, 0.037846714f);
        menuIcon.setStrokeWidth(m.calcHeightPixels(0.004474453f));

        Bundle bundle = getIntent().getExtras();
        // Callers can pass the ShowCart boolean extra to open the cart once layout is ready; no
        // extras or a false value leave it closed.
        if (bundle != null && bundle.getBoolean("com.garrero.booiespizza.ShowCart")) {
            toggleCart(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Handles a dialog kept by the waitForMenu callback while paused; the field itself is
        // cleared later by waitForMenu.
        if (dialogToDismissOnResume != null) {
            dialogToDismissOnResume.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // Cleared before the branches below, because initMenuItems and waitForMenu return early
        // while it is true.
        isPaused = false;

        // Sidebar updates
        SideBarMenuBuilder.buildMenu(this, getApplicationContext());

        if (GarreRoApplication.needsRefresh() && !isCartOpen()) {
            // The final local copy lets onComplete dismiss this refresh's own dialog even if the
            // field is nulled or replaced by a later resume.
            final LoadingDialog dialog = loadingDialog = new LoadingDialog();
            loadingDialog.show(getSupportFragmentManager(), WAIT_FOR_MENU_TAG);

            appData.downloadRestaurants(new OnTaskCompleted() {
                @Override
                public void onSuccess() {
                    // Each callback skips its UI work once the activity has saved its instance
                    // state.
                    if (!calledOnSaveInstanceState()) {
                        // nav over if cart is expired
                        appCart.validateTimeWindow();

                        // refresh menu
                        appData.downloadCurrentRestaurantMenus();
                        // Branches on whatever menu state the download just started has left, so
                        // it normally ends up in waitForMenu.
                        initMenuItems();

                        // reset refresh counter
                        GarreRoApplication.resetRefreshTime();
                    }
                }

                @Override
                public void onFail(FailureReason reason) {
                    if (!calledOnSaveInstanceState()) {
                        MenuActivity.this.onFail(reason);
                    }
                }

                @Override
                public void onComplete() {
                    if (!calledOnSaveInstanceState()) {
                        // dismiss this refresh's loading modal
                        dialog.dismiss();
                    }
                }
            });
        } else if (GarreRoApplication.needsRefresh() && isCartOpen()) {
            // Silent refresh
            if (isValidating()) {
                // While validation runs, the refresh is only flagged; otherwise it runs in the
                // background without a loading dialog.
                refreshAfterValidate = true;
            } else {
                backgroundRefresh();
            }
        } else {
            // No refresh is due, so the menus are shown or awaited straight away.
            initMenuItems();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    public void initMenuItems() {
        // Does nothing while paused; onResumeFragments calls it again on resume.
        if (isPaused) return;

        // NOT_LOADED and FAILED restart the download and wait, IN_PROGRESS only waits, and LOADED
        // builds the list at once; any other state does nothing.
        if (appData.getMenuState() == AppDataController.MenuState.NOT_LOADED) {
            appData.downloadCurrentRestaurantMenus();
            waitForMenu();
        } else if (appData.getMenuState() == AppDataController.MenuState.LOADED) {
            setMenuItems();
        } else if (appData.getMenuState() == AppDataController.MenuState.IN_PROGRESS) {
            waitForMenu();
        } else if (appData.getMenuState() == AppDataController.MenuState.FAILED) {
            appData.downloadCurrentRestaurantMenus();
            waitForMenu();
        }
    }

    private void setMenuItems() {

        menus = appData.getMenus();

        final ListView listView = (ListView) findViewById(R.id.menu_expandable_list);

        if(menus.length == 0) {
            //Put up no menus message! (in place of the one put up before)
            ((ViewGroup)listView.getParent()).removeView(noItems);
            noItems = new CNTextView(getApplicationContext());
            noItems.setCustomTypeface("fonts/BerninaSans-CondensedBold.otf");
            noItems.setText(ResourceUtil.getString(R.string.menu_empty));
            noItems.setGravity(Gravity.CENTER);
            // Text size is 2.4% of the layout height, and the width below is 70% of the layout
            // width.
            noItems.setTextSize(getLayoutModule().calcHeightPixels(0.024f));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            noItems.setLayoutParams(params);

            getLayoutModule().layoutWidth(noItems, .7f);

            ViewGroup parent = (ViewGroup)listView.getParent();
            parent.addView(noItems);
        }  else {
            //Remove no items text if we are currently showing it.
            if(noItems != null) {
                ViewGroup parent = (ViewGroup)listView.getParent();
                parent.removeView(noItems);
                noItems = null;
            }



            // A fresh adapter is built on every call, so listeners and the pinned header below are
            // rebound to it.
            final MenuAnimatedListAdapter adapter = new MenuAnimatedListAdapter(getApplicationContext(), menus, getLayoutModule(), this);
            adapter.setLimit(1);
            listView.setAdapter(adapter);

            adapter.setOnExpandListener(new ExpandableListItemAdapter.OnExpandListener() {
                @Override
                public void onExpandFinish(final int position) {
                    // The scroll is posted so it runs after the current expansion work; on API 11
                    // and up the expanded group slides to the top over 100 ms.
                    listView.post(new Runnable() {
                        @Override
                        @SuppressLint("NewApi")
                        public void run() {
                            if (Build.VERSION.SDK_INT >= 11) {
                                listView.smoothScrollToPositionFromTop(position, 0, 100);
                            }
                        }
                    });
                }

                @Override
                @SuppressLint("NewApi")
                public void onExpand(int position) {
                    // Older API levels get no smooth scroll, so the list jumps to the expanding
                    // group instead.
                    if(Build.VERSION.SDK_INT < 11) {
                        listView.setSelection(position);
                    }
                }
            });

            listView.setDividerHeight(0);

            // pinned header
            final RelativeLayout pinnedLayout = (RelativeLayout) findViewById(R.id.menu_pinned_title);
            // The previous header is removed before the new one is added, so one header remains;
            // selectedPosition is reset to match the header bound to position 0.
            pinnedLayout.removeView(mPinnedHeader);
            mPinnedHeader = adapter.getHeaderView(0, null, pinnedLayout);
            pinnedLayout.addView(mPinnedHeader);
            selectedPosition = 0;

            mPinnedHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.toggleGroup(selectedPosition);
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    selectedPosition = firstVisibleItem;
                    // Rebinds the pinned header to the first visible group, reusing the existing
                    // view.
                    mPinnedHeader = adapter.getHeaderView(firstVisibleItem, mPinnedHeader, pinnedLayout);

                    View header = listView.getChildAt(0);
                    if (header != null) {
                        // Push-up effect: with a first child 200 px tall and a 50 px pinned bar,
                        // contentHeight is 150; a child top of -170 gives 170 > 150, so the bar
                        // moves up by 20 px as the next row nears, otherwise it stays at 0.
                        float headerTop = Math.abs(header.getTop());
                        float contentHeight = header.getHeight() - pinnedLayout.getHeight();
                        if (headerTop > contentHeight) {
                            ViewHelper.setTranslationY(pinnedLayout, -(headerTop - contentHeight));
                        } else {
                            ViewHelper.setTranslationY(pinnedLayout, 0);
                        }
                    }
                }
            });

            // Expand the only menu
            if (menus.length == 1) {
                ViewTreeObserver vto = listView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so group 0 is expanded
                        // once, after the list has been laid out.
                        ViewUtil.removeGlobalLayoutListener(listView, this);
                        adapter.toggleGroup(0);
                    }
                });
            }
        }
    }

    @Override
    public void selectItem(CNMenuItem item) {
        // lockUp runs before starting the details screen, so further taps are ignored while the
        // screen is locked.
        if (!isLocked()) {
            lockUp();
            appData.setSelectedItem(item);
            Intent intent = new Intent(this, ItemDetailsActivity.class);
            startActivityForResult(intent, REQUEST_ADD_ITEM);
            // Only the first five item clicks between app closes are reported to analytics.
            if (itemClicks < 5) {
                AnalyticHooks.onClickOnItem(getActiveTime());
                itemClicks++;
            }
        }
    }

    @Override
    protected void onCloseApp() {
        super.onCloseApp();
        // Zero clicks, clicks with an empty cart, and every other case each report a different
        // close-app event.
        if (itemClicks == 0) {
            AnalyticHooks.onCloseAppAtMenuNeverClickedItem(getActiveTime());
        } else if (itemClicks > 0 && !appCart.hasData()) {
            AnalyticHooks.onCloseAppAtMenuClickedItemButNoneInCart(getActiveTime());
        } else {
            AnalyticHooks.onCloseAppAtMenuHadCartItems(getActiveTime());
        }
        itemClicks = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_ITEM && resultCode == RESULT_OK) {
            playItemAddedAnimation();
        }
    }

    private void playItemAddedAnimation() {
        // Starting sizes and colors are captured so the reverse animations return the cart views
        // to them exactly.
        final float cartAmountSizePixels = cartAmount.getTextSize();
        final float cartButtonSizePixels = cartButton.getTextSize();
        final int color = cartAmount.getTextColor();
        final int toColor = ResourceUtil.getColor(R.color.app_color);

        // color animation
        AnimUtil.animateViewColor("textColor", color, toColor, cartAmount, 250L).setStartDelay(200L);
        AnimUtil.animateViewColor("textColor", color, toColor, cartButton, 250L).setStartDelay(200L);

        // font size animation
        AnimUtil.animateTextsize(cartAmountSizePixels, 1.5f * cartAmountSizePixels, cartAmount, 250);
        // The end listener sits only on the cart button's size animation; when it fires, the count
        // is updated and both views shrink and fade back over 450 ms.
        AnimUtil.animateTextsize(cartButtonSizePixels, 1.5f * cartButtonSizePixels, cartButton, 250).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cartAmount.setText(appCart.getTotalQuantity());

                // reverse colors
                AnimUtil.animateViewColor("textColor", toColor, color, cartAmount, 450L);
                AnimUtil.animateViewColor("textColor", toColor, color, cartButton, 450L);

                // reverse font sizes back
                AnimUtil.animateTextsize(cartAmountSizePixels * 1.5f, cartAmountSizePixels, cartAmount, 450);
                AnimUtil.animateTextsize(cartButtonSizePixels * 1.5f, cartButtonSizePixels, cartButton, 450);
            }
        });
    }

    public void waitForMenu() {
        // Drops any older kept dialog before this wait starts, even if the early return below then
        // skips the wait.
        dialogToDismissOnResume = null;

        if (isPaused) return;

        final DialogFragment dialog = new LoadingDialog();
        dialog.show(getSupportFragmentManager(), WAIT_FOR_MENU_TAG);

        // On LOADED the list is built and the dialog is dismissed now, or kept for
        // onResumeFragments if paused; on FAILED a failure modal is shown; other states do
        // nothing.
        appData.attachMenuLoadedCallback(new SimpleCallback() {
            @Override
            public void call() {
                if (appData.getMenuState() == AppDataController.MenuState.LOADED) {
                    setMenuItems();
                    if (isPaused) {
                        dialogToDismissOnResume = dialog;
                    } else {
                        dialog.dismiss();
                        dialogToDismissOnResume = null;
                    }
                } else if (appData.getMenuState() == AppDataController.MenuState.FAILED) {
                    MenuActivity.this.onFail(appData.getMenuFailureReason());
                }
            }
        });
    }

    public void onFail(FailureReason reason) {
        // Confirming either failure modal finishes the activity.
        BaseModal.OnConfirmListener listener = new BaseModal.OnConfirmListener() {
            @Override
            public void onConfirm() {
                finish();
            }
        };

        // A network failure gets the network message, and every other reason gets the generic one.
        if (reason.equals(FailureReason.NETWORK_CONNECTION_FAILED)) {
            new GenericNetworkFailMessage().showError(this).setOnConfirmListener(listener);
        } else {
            new GenericOopsMessage().showError(this).setOnConfirmListener(listener);
        }
    }

    @Override
    protected void onLeftButtonClick(View view) {
        // The left header button opens the sidebar, and the right one toggles the cart.
        openSidebar();
    }

    @Override
    protected void onRightButtonClick(View view) {
        toggleCart(view);
    }

    @Override
    public void addSidebarOption(String text, View.OnClickListener onClickListener, boolean isSelected, View icon) {
        // Sidebar interface calls, made for instance by SideBarMenuBuilder in onResumeFragments,
        // are forwarded to sideBarModule.
        sideBarModule.addSidebarOption(text, onClickListener, isSelected, icon);
    }

    @Override
    public void clearSidebarOptions() {
        sideBarModule.clearSidebarOptions();
    }

    @Override
    public void openSidebar() {
        sideBarModule.openSideBar();
    }

    @Override
    public void closeSidebar() {
        sideBarModule.closeSideBar();
    }

    @Override
    protected void onHidingCart() {
        super.onHidingCart();
        // The sidebar is unlocked when the cart hides and locked while it is shown.
        sideBarModule.setLocked(false);
    }

    @Override
    protected void onShowingCart() {
        super.onShowingCart();
        sideBarModule.setLocked(true);
    }

    @Override
    public SideBarModule getSideBarModule() {
        return sideBarModule;
    }

    @Override
    public String getScreenName() {
        // Fixed screen name for this activity.
        return "menu_screen";
    }
}
