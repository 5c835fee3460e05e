/*
 * Shows one menu item's details screen, where the user picks serving size, quantity, options and
 * special instructions for a cart entry and then adds it to the shopping cart. onCreate wraps the
 * data controller's selected item in a CNShoppingCartItem, inflates the views and fills them
 * through setData, initializeNumPad and initializeOptions. Once measurements exist, onLayoutReady
 * and onOptionsLayoutReady size everything from ratio constants through the layout module.
 * Quantity buttons and a slide-up number pad write the cart item's quantity, with numberPadState
 * keeping the pad animations from overlapping. Option rows and the size picker report back through
 * priceChangeListener, so both price tags follow the cart item.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.config.Icon;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.controller.AnalyticHooks;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.controller.app.AppShoppingCartController;
import com.garrero.booiespizza.model.CNMenuItem;
import com.garrero.booiespizza.model.CNMenuItemMetaCollection;
import com.garrero.booiespizza.model.CNMenuItemOption;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.model.CNShoppingCartItemSize;
import com.garrero.booiespizza.util.DrawerState;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.adapters.ItemDetailsNumPadAdapter;
import com.garrero.booiespizza.view.component.ItemDetailsOption;
import com.garrero.booiespizza.view.component.OptionsScrollView;
import com.garrero.booiespizza.view.customdraw.GridLines;
import com.garrero.booiespizza.view.customdraw.MenuItemQuantityButton;
import com.garrero.booiespizza.view.customdraw.MenuPriceTag;
import com.garrero.booiespizza.view.customdraw.SelectionBox;
import com.garrero.booiespizza.view.customdraw.WavyDivider;
import com.garrero.booiespizza.view.extension.CNEditText;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.MenuItemSizePicker;
import com.garrero.booiespizza.view.modal.MessageDialog;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class ItemDetailsActivity extends BaseMenuActivity {

	/**
	 * Callback that option rows, the number pad, the quantity buttons and the size picker fire
	 * after they change the cart item, so the screen can redraw its price tags from the cart item.
	 */
	public interface PriceChangeListener {
		public void onPriceChange();
	}

	private static final float TAG_WIDTH_RATIO = 0.245625f;
	private static final float TAG_HEIGHT_RATIO = 0.09211679f;
	private static final float SERVE_SIZE_BOT_RATIO = 0.035f;
	private static final float MARGIN_TOP_RATIO = 0.045620438f;
	private static final float TOTAL_WIDTH_RATIO = 0.328125f;
	private static final float TOTAL_TEXT_RATIO = 0.07f;
	public static final float SERVE_SIZE_HEIGHT_RATIO = 0.10036496f;

	public static final float NUMPAD_HEIGHT_RATIO = 0.33759123f;

	private static final float OPTIONS_TITLE_TEXT_RATIO = 0.035f;

	private static final float OPT_SIDES_TITLE_TEXT_RATIO = 0.035512775f;
	private static final float OPT_SIDES_HEIGHT_RATIO = 0.085693434f;
	private static final float TITLE_MARGIN_LEFT_RATIO = 0.03125f;
	private static final float TITLE_WIDTH_RATIO = 0.6765625f;
	private static final float QTY_BUT_TEXT_RATIO = 0.068430655f;
	private static final float QTY_BUT_WIDTH_RATIO = 0.183125f;
	private static final float BOT_BUT_LEFT_PAD_RATIO = 0.090625f;
	private static final float BOT_BUT_TEXT_RATIO = 0.06044708f;
	private static final float BOT_BUT_HEIGHT_RATIO = 0.119525544f;
	private static final float CHECK_WIDTH_RATIO = 0.06875f;
	private static final float CLOSED_OPTION_HEIGHT_RATIO = 0.13161314f;
	private static final float OPTION_MARGIN_TOP_RATIO = 0.03649635f;
	private static final float OPTION_TITLE_WIDTH_RATIO = 0.5f;
	private static final float SERVE_SIZE_LEFT_PAD_RATIO = 0.0625f;
	private static final float SERVE_SIZE_TEXT_RATIO = 0.03763686f;
	private static final float INSTRUCTIONS_FIELD_RATIO = 0.23357664f;
	private static final float INTSTRUCTIONS_PAD = 0.075f;

	private static final float CENTS_TEXT_RATIO = 0.039917883f;
	private static final float DOLLAR_TEXT_RATIO = 0.057025548f;
	private static final float TITLE_TEXT_RATIO = 0.04f;

	private static final float QTY_TEXT_RATIO = 0.035198905f;
	private static final float QTY_TITLE_BOT_RATIO = 0.018f;
	private static final float QTY_TITLE_TRACKING_RATIO = 0.01875f;
	/**
	 * Height of the options header plus the top margin, in pixels, computed in onLayoutReady;
	 * openNumPad scrolls to this offset so the quantity buttons and pad stay in view.
	 */
	private int optionsAndSidesHeight;
	private static final float INSTRUCTIONS_HEIGHT_RATIO = 0.36040145f;
	private static final float INSTRUCTIONS_TEXT_RATIO = 0.034215327f;
	private static final float INSTRUCTIONS_MARGIN_BOTTOM = 0.007372263f;
	private static final float QTY_BUT_BOT_RATIO = 0.022846716f;

	private static final float DESC_TEXT_RATIO = 0.027f;
	private static final float DESC_HEIGHT_RATIO = 0.115875915f;
	private static final float REQ_MARGIN_TOP_RATIO = 0.010686131f;
	private static final float DESC_MARGIN_TOP_RATIO = 0.018248174f;
	private static final float REQ_TEXT_RATIO = 0.027f;

	private static final long NUMPAD_OPEN_DURATION_MS = 300;

	private CNMenuItem item;
	private CNMenuItemMetaCollection meta;
	private MenuPriceTag priceSize;
	private MenuPriceTag priceTotal;
	private CNTextView name;
	private CNTextView description;
	private SelectionBox sizeSelection;
	private GridView numberPad;
	private GridLines lines;

	private LinearLayout optionsList;
	private RelativeLayout instructionsView;
	private CNTextView requiredOptions;
	private CNEditText instructions;
	private AppShoppingCartController shoppingCart;
	private AppDataController data;
	/**
	 * The cart entry being edited; every quantity, size and option choice is written here, and
	 * addToCart receives it as is.
	 */
	private CNShoppingCartItem cartItem;

	/**
	 * Colour the next option row would get after the last one added, so the filler view appended
	 * in onOptionsLayoutReady continues the even/odd striping.
	 */
	private int instructionsBgColor;
	private ArrayList<MenuItemQuantityButton> qtyButtons;
	/**
	 * Last plain quantity button (1, 2 or 3) that was selected before the "more" button took the
	 * selection; setQtyMore restores it when the pad closes with a quantity of 3 or less.
	 */
	private MenuItemQuantityButton lastSelectedQtyButton;
	private MenuItemQuantityButton qtyButtonMore;

	private CNTextView leftIcon;

	@SuppressWarnings("unused")
	private static final int ITEM_OPTIONS = 1;
	private static final int ITEM_DETAILS = 0;

	/**
	 * Moves CLOSED, OPENING, OPEN, CLOSING and back to CLOSED; pad clicks and back presses only
	 * act in OPEN, and setQty cancels an OPENING animation before closing.
	 */
	private DrawerState numberPadState = DrawerState.CLOSED;
	/**
	 * Set once the base layout has been measured; onOptionsLayoutReady refuses to lay out option
	 * rows before then.
	 */
	private boolean layoutReady = false;
	/**
	 * Records that option rows finished their layout before the base layout did, so onLayoutReady
	 * must run onOptionsLayoutReady itself.
	 */
	private boolean pendingOptions = false;
	/**
	 * Gates the sticky-header switch in the scroll listener until scrollSwitchOrigin has been
	 * computed in onLayoutReady.
	 */
	private boolean initialized = false;
	/**
	 * Reused Paint that layoutOption only uses to measure option titles while shrinking them to
	 * fit.
	 */
	private Paint testPainter;
	private OptionsScrollView scroll;
	private WavyDivider numberPadCap;
	private WavyDivider optionsCap;
	/**
	 * Height given to the main details block so it fills exactly the area between the title bar
	 * and the bottom add button.
	 */
	private int baseContentHeight;
	/**
	 * Scroll offset at which the options header reaches the top of the scroll view; the sticky
	 * header appears at or past it and released scrolls snap to it or to 0.
	 */
	private int scrollSwitchOrigin;
	protected final static int SCROLL_UP = 1;
	/**
	 * Evaluates to -1, so SCROLL_UP and SCROLL_DOWN are opposite signs with SCROLL_NONE at 0.
	 */
	protected final static int SCROLL_DOWN = 0 - SCROLL_UP;
	protected final static int SCROLL_NONE = 0;
	/**
	 * Only ever SCROLL_NONE or SCROLL_UP here, tracking whether the sticky header is currently
	 * shown so its alpha is set once per crossing.
	 */
	private int scrollPosition = SCROLL_NONE;

	protected final static String SELECT_SIZE = "TAG_SELECT_SIZE";
	private ObjectAnimator numPadMoveUpAnimator;

	@Override
	@SuppressLint("NewApi") protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The order below matters: the views have to be found before setData, and initializeNumPad
		// assigns lines, which onLayoutReady later sizes and translates.
		testPainter = new Paint();

		shoppingCart = AppShoppingCartController.getInstance();
		data = AppDataController.getInstance();
		item = data.getSelectedItem();
		meta = null;
		// A fresh cart entry for each screen; its initial size name is written to the size box
		// further down.
		cartItem = new CNShoppingCartItem(item);

		getLayoutInflater().inflate(R.layout.item_details_activity, baseContent);

		optionsList = (LinearLayout) findViewById(R.id.menu_item_options_list);
		getLayoutInflater().inflate(R.layout.item_details_main_content, optionsList);

		requiredOptions = (CNTextView) findViewById(R.id.menu_item_required);

		// Items without required options hide the "required" label entirely, using GONE so it
		// takes no space.
		if(!item.hasRequiredOptions()) {
			requiredOptions.setVisibility(View.GONE);
		}

		viewTitle.setText(R.string.menu_item_title);

		priceTotal = (MenuPriceTag) findViewById(R.id.menu_item_price_total);
		priceSize = (MenuPriceTag) findViewById(R.id.menu_item_size_price_tag);
		name = (CNTextView) findViewById(R.id.menu_item_name);
		description = (CNTextView) findViewById(R.id.menu_item_description);

		qtyButtons = new ArrayList<MenuItemQuantityButton>();

		MenuItemQuantityButton b1 = (MenuItemQuantityButton) findViewById(R.id.menu_item_qty_1);
		// The first quantity button starts as the fallback selection that setQtyMore restores.
		lastSelectedQtyButton =  b1;
		qtyButtons.add(b1);
		MenuItemQuantityButton b2 = (MenuItemQuantityButton) findViewById(R.id.menu_item_qty_2);
		qtyButtons.add(b2);
		MenuItemQuantityButton b3 = (MenuItemQuantityButton) findViewById(R.id.menu_item_qty_3);
		qtyButtons.add(b3);
		qtyButtonMore = (MenuItemQuantityButton) findViewById(R.id.menu_item_qty_more);
		qtyButtons.add(qtyButtonMore);

		sizeSelection = (SelectionBox) findViewById(R.id.menu_item_size_selection_box);
		numberPad = (GridView) findViewById(R.id.menu_item_numpad);
		numberPadCap = (WavyDivider) findViewById(R.id.menu_item_wavey_divider_numpad);
		optionsCap = (WavyDivider) findViewById(R.id.menu_item_wavey_divider_options);

		sizeSelection.setText(cartItem.getSize().getName());

		//check if the menu item is really a meta container
		if(item instanceof CNMenuItemMetaCollection) {
			meta = (CNMenuItemMetaCollection)item;
		}

		// The picker is only wired up when there is a real choice; with one size the box is made
		// INVISIBLE, which still keeps its space in the layout.
		if(item.getServingSizes().length > 1) {
			sizeSelection.setOnClickListener(sizePickListener);
		} else {
			sizeSelection.setDrawArrowAndDots(false);
			sizeSelection.setVisibility(View.INVISIBLE);
		}
		
		ViewHelper.setTranslationY(findViewById(R.id.menu_item_wavey_divider_options), 1);

		setData();
		initializeNumPad();
		initializeOptions();

		leftIcon = new CNTextView(getApplicationContext());
		leftIcon.setCustomTypeface("fonts/ss-gizmo.otf");
		leftIcon.setTextColor(cartButton.getTextColors());
		leftIcon.getTactileTextModule().setIdleColor(cartButton.getCurrentTextColor());
		leftIcon.setText(Icon.BACK.getUnicode());
		setLeftButtonView(leftIcon);

		((RelativeLayout.LayoutParams)leftIcon.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
		leftIcon.requestLayout();

		titleDivider.setTrimColor(getResources().getColor(R.color.menu_item_divider_trim));
		titleDivider.setDrawTrim(true);

		final View stickyHeader = findViewById(R.id.menu_item_options_title_stuck_container);

		scroll = (OptionsScrollView)findViewById(R.id.menu_item_scroll);
		final ScrollView descScroll = (ScrollView)findViewById(R.id.menu_item_description_scroll);
		// Asks the outer scroll not to intercept touches that start in the description, so the
		// description can scroll inside it; returning false lets the description handle the event
		// itself.
		descScroll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
			
		});
		// Snaps the outer scroll after a drag to one of two rest positions: 0 (item details) or
		// scrollSwitchOrigin (options header at the top).
		scroll.setOnTouchListener(new View.OnTouchListener() {
			private float lastY;
			private float distance;
			private int scrollDirection;

			private void resetValues(MotionEvent event) {
				lastY = event.getY();
				distance = 0;
				scrollDirection = SCROLL_NONE;
			}
			
			private void logValues(MotionEvent event) {
				// Distance accumulates signed finger movement since ACTION_DOWN; for example moves
				// from y=500 to 520 to 560 give +60, which means a downward finger drag.
				distance += event.getY() - lastY;
				lastY = event.getY();
				
				// A downward finger drag scrolls content back toward the top, hence SCROLL_DOWN; a
				// zero total leaves the direction unchanged.
				if(distance > 0) {
					scrollDirection = SCROLL_DOWN;
				} else if (distance < 0) {
					scrollDirection = SCROLL_UP;
				}
			}
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Re-enables parent interception that the description's touch listener may have
				// turned off.
				descScroll.getParent().requestDisallowInterceptTouchEvent(false);
				
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					resetValues(event);
				} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
					logValues(event);
				} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					logValues(event);
					//scroll up/down
					if(scrollDirection == SCROLL_DOWN) {
						if(scroll.getScrollY() < scrollSwitchOrigin && scroll.getScrollY() != 0) {
							scroll.post(new Runnable() {
								@Override
								public void run() {
									scroll.smoothScrollTo(0, 0);
								}
								
							});
						}
					} else if(scrollDirection == SCROLL_UP) {
						// Released while dragging up short of the switch point snaps forward to
						// the options header; posting the smooth scroll lets the scroll view
						// finish handling the release first.
						if(scroll.getScrollY() < scrollSwitchOrigin) {
							scroll.post(new Runnable() {
								@Override
								public void run() {
									scroll.smoothScrollTo(0, scrollSwitchOrigin);
								}
								
							});
						}
					}
					resetValues(event);
				}
				
				// Returning false leaves normal scrolling to the scroll view; this listener only
				// observes and adds the snap afterward.
				return false;
			}
			
		});
		// The stuck copy of the options header starts hidden and only becomes visible through the
		// scroll listener below.
		ViewHelper.setAlpha(stickyHeader, 0);

		scroll.setOnScrollChangeListener(new OptionsScrollView.ScrollChangeListener() {
			@Override
			public void onScrollChanged(int oldVerticalOrigin, int newVerticalOrigin) {

				if(initialized) {
					// Shows the header once when scrolling reaches the switch point and hides it
					// once when going back below it; scrollPosition stops it being set on every
					// scroll event.
					if(newVerticalOrigin >= scrollSwitchOrigin && scrollPosition == SCROLL_NONE) {
						ViewHelper.setAlpha(stickyHeader, 1);
						scrollPosition = SCROLL_UP;
					} else if(newVerticalOrigin < scrollSwitchOrigin && scrollPosition == SCROLL_UP) {
						ViewHelper.setAlpha(stickyHeader, 0);
						scrollPosition = SCROLL_NONE;
					}
				}
			}
		});

		final RelativeLayout bottomButtonLayout = (RelativeLayout) findViewById(R.id.menu_item_add_button_wrapper);
		// The add button and total start half transparent and unclickable, then after 500 ms fade
		// to full opacity over 200 ms and get their tap feedback.
		bottomButtonLayout.setClickable(false);
		for(int i = 0; i < bottomButtonLayout.getChildCount(); i++) {
			ViewHelper.setAlpha(bottomButtonLayout.getChildAt(i), 0.5f);
		}
		ViewHelper.setAlpha(priceTotal, 0.5f);
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				for(int i = 0; i < bottomButtonLayout.getChildCount(); i++) {
					AnimUtil.animateAlpha(bottomButtonLayout.getChildAt(i), 1, 200);
				}
				AnimUtil.animateAlpha(priceTotal, 1, 200);
				bottomButtonLayout.setClickable(true);
				
				TactileUtil.setupTactileButton(bottomButtonLayout, bottomButtonLayout, TactileColors.HIT_LIGHT, false, false, false, false);
			}
		}, 500L);
	}

	/**
	 * Runs after the base views are measured; sizes every fixed view from ratio constants through
	 * the layout module and computes the scroll offsets the listeners rely on.
	 */
	@Override protected void onLayoutReady() {

		super.onLayoutReady();

		layoutReady = true;
		// Option rows may have finished layout earlier; their deferred layout is run now that
		// layoutReady is true.
		if(pendingOptions) {
			onOptionsLayoutReady();
		}

		RelativeLayout mainContentLayout =	(RelativeLayout) findViewById(R.id.menu_item_base_details);

		LayoutModule m = getLayoutModule();
		m.layoutWidth(name, TITLE_WIDTH_RATIO);
		m.layoutTextSize(leftIcon, TITLE_TEXT_RATIO + 0.02f);
		
		// Shifts the back icon down by a third of its font descent, the same adjustment used for
		// the option and instructions icons.
		ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent() / 3);
		m.layoutMarginTop(R.id.menu_item_title_container, MARGIN_TOP_RATIO);
		m.layoutMarginLeft(R.id.menu_item_title_container, TITLE_MARGIN_LEFT_RATIO + 0.03125f);

		m.layoutTextSize(R.id.menu_item_name, TITLE_TEXT_RATIO);

		m.layoutHeight(R.id.menu_item_size_price_tag, TAG_HEIGHT_RATIO);
		m.layoutWidth(R.id.menu_item_size_price_tag, TAG_WIDTH_RATIO);
		priceSize.setDollarTextSize(m.calcHeightPixels(DOLLAR_TEXT_RATIO));
		int priceTextSize = m.calcHeightPixels(CENTS_TEXT_RATIO);
		priceSize.setCentsTextSize(priceTextSize);
		priceSize.setDollarSeperatorSize(priceTextSize);
		priceSize.setDollarSignSize(priceTextSize / 1.25f);

		m.layoutTextSize(requiredOptions, REQ_TEXT_RATIO);
		m.layoutPaddingTop(requiredOptions, REQ_MARGIN_TOP_RATIO);

		m.layoutTextSize(description, DESC_TEXT_RATIO);
		m.layoutMarginTop(R.id.menu_item_description_scroll, DESC_MARGIN_TOP_RATIO);
		m.layoutHeight(R.id.menu_item_description_scroll, DESC_HEIGHT_RATIO);
		m.layoutMarginWidth(description, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutTextSize(R.id.menu_item_qty_title, QTY_TEXT_RATIO);
		m.layoutMarginBottom(R.id.menu_item_qty_title, QTY_TITLE_BOT_RATIO);
		m.layoutMarginWidth(R.id.menu_item_qty_title, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutTracking(R.id.menu_item_qty_title, QTY_TITLE_TRACKING_RATIO);

		// Spreads four quantity buttons across the content width minus side padding on both sides;
		// for example with availWidth 600 and buttons 120 wide, gap = (600 - 480) / 3 = 40 pixels.
		int padWidth = m.calcWidthPixels(TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		int availWidth = baseContent.getWidth() - padWidth * 2;
		int gap =  (availWidth - (m.calcWidthPixels(QTY_BUT_WIDTH_RATIO) * 4)) / 3;

		// The gap is applied as the second button's left margin and the third button's right
		// margin; these params are changed before the sizing loop below, which re-lays out the
		// buttons.
		ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) qtyButtons.get(1).getLayoutParams();
		params2.leftMargin = gap;
		ViewGroup.MarginLayoutParams params3 = (ViewGroup.MarginLayoutParams) qtyButtons.get(2).getLayoutParams();
		params3.rightMargin = gap;
		for (MenuItemQuantityButton button : qtyButtons) {
			m.layoutTextSize(button, QTY_BUT_TEXT_RATIO);
			m.layoutHeightFromWidthRatio(button, QTY_BUT_WIDTH_RATIO);
			m.layoutWidth(button, QTY_BUT_WIDTH_RATIO);
		}
		m.layoutMarginWidth(R.id.menu_item_qty_buttons, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutMarginBottom(R.id.menu_item_qty_buttons, QTY_BUT_BOT_RATIO);

		m.layoutMarginWidth(R.id.menu_item_options_title, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutHeight(R.id.menu_item_options_title_container, OPT_SIDES_HEIGHT_RATIO);
		m.layoutTextSize(R.id.menu_item_options_title, OPT_SIDES_TITLE_TEXT_RATIO);
		m.layoutTracking(R.id.menu_item_options_title, 0.0078125f);

		// Options header height plus top margin; openNumPad scrolls by this amount.
		optionsAndSidesHeight = m.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO);
		optionsAndSidesHeight += m.calcHeightPixels(MARGIN_TOP_RATIO);

		m.layoutMarginWidth(R.id.menu_item_options_title_stuck, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutHeight(R.id.menu_item_options_title_stuck_container, OPT_SIDES_HEIGHT_RATIO);
		m.layoutTextSize(R.id.menu_item_options_title_stuck, OPT_SIDES_TITLE_TEXT_RATIO);
		m.layoutTracking(R.id.menu_item_options_title_stuck, 0.0078125f);

		m.layoutMarginBottom(R.id.menu_item_size_selection_box, SERVE_SIZE_BOT_RATIO);
		m.layoutHeight(R.id.menu_item_size_selection_box, SERVE_SIZE_HEIGHT_RATIO);
		m.layoutMarginWidth(R.id.menu_item_size_selection_box, SERVE_SIZE_LEFT_PAD_RATIO);
		m.layoutTextSize(R.id.menu_item_size_selection_box, SERVE_SIZE_TEXT_RATIO);
		sizeSelection.setIconSize(m.calcHeightPixels(0.05f));

		int addHeight = m.calcHeightPixels(BOT_BUT_HEIGHT_RATIO);

		// Visible height between the title bar and the add button, minus the wavy divider height,
		// plus 1; the main details block gets exactly this height below.
		baseContentHeight = base.getHeight() - titleBar.getHeight() - addHeight - Math.round(getResources().getDimension(R.dimen.wavy_divider_height)) + 1;

		// Scrolling by this many pixels brings the options header and its wavy cap to the top of
		// the visible area, and the stuck header is sized to that same header-plus-cap height.
		scrollSwitchOrigin = baseContentHeight - m.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO) - optionsCap.getHeight();
		View optContView = findViewById(R.id.menu_item_options_title_stuck_container);
		optContView.getLayoutParams().height = m.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO) + optionsCap.getHeight();

		View optTitleView = optContView.findViewById(R.id.menu_item_options_title_stuck);
		// Moves the stuck title down by half the cap height so it sits in the same place as the
		// scrolling title under the cap.
		ViewHelper.setTranslationY(optTitleView, optionsCap.getHeight() / 2);

		mainContentLayout.getLayoutParams().height = baseContentHeight;
		mainContentLayout.requestLayout();

		m.layoutHeight(R.id.menu_item_add_button_wrapper, BOT_BUT_HEIGHT_RATIO);
		m.layoutHeight(R.id.menu_item_price_total, BOT_BUT_HEIGHT_RATIO);
		m.layoutWidth(R.id.menu_item_price_total, TOTAL_WIDTH_RATIO);

		priceTotal.setDollarTextSize(m.calcHeightPixels(TOTAL_TEXT_RATIO));
		priceTextSize = m.calcHeightPixels(0.046666667f);
		priceTotal.setCentsTextSize(priceTextSize);
		priceTotal.setDollarSeperatorSize(priceTextSize);
		priceTotal.setDollarSignSize(priceTextSize / 1.25f);

		m.layoutTextSize(R.id.menu_item_add_button, BOT_BUT_TEXT_RATIO);
		m.layoutPaddingLeft(R.id.menu_item_add_button, BOT_BUT_LEFT_PAD_RATIO);
		m.layoutTracking(R.id.menu_item_add_button, 0.0078125f);

		sizeSelection.setTextPad(m.calcWidthPixels(SERVE_SIZE_LEFT_PAD_RATIO));
		
		m.layoutHeight(numberPad, NUMPAD_HEIGHT_RATIO);
		m.layoutHeight(lines, NUMPAD_HEIGHT_RATIO);

		// From here on the scroll listener may switch the sticky header, since scrollSwitchOrigin
		// is now set.
		initialized = true;

		// Reapplies the "more" label once the layout is measured.
		setQtyMoreText(0);

		// Parks the pad, its grid lines and its cap below by the pad height so they start hidden;
		// openNumPad animates them back to 0, and closeNumPad back down.
		int translation = m.calcHeightPixels(NUMPAD_HEIGHT_RATIO);
		ViewHelper.setTranslationY(numberPadCap, translation);
		ViewHelper.setTranslationY(numberPad, translation);
		ViewHelper.setTranslationY(lines, translation);
		
		scroll.smoothScrollTo(0, 0);
	}

	/**
	 * Lays out the option rows, filler and instructions box; it only proceeds once the base layout
	 * is ready, otherwise it sets pendingOptions so onLayoutReady calls it again.
	 */
	private void onOptionsLayoutReady() {

		LayoutModule m;

		if(!layoutReady) {
			pendingOptions = true;
		} else {

			m = getLayoutModule();

			// Filler appended after the last row, coloured to continue the striping, so that even
			// with few options the list can scroll far enough to bring the options header to the
			// top.
			View view = new View(getApplicationContext());
			view.setBackgroundColor(instructionsBgColor);
			optionsList.addView(view);

			// Content area height between title bar and add button, minus the title divider, plus
			// 1.
			int coreHeight =  base.getHeight() - titleBar.getHeight() -
					m.calcHeightPixels(BOT_BUT_HEIGHT_RATIO) -
					titleDivider.getHeight() + 1;

			// Filler height is the content area minus the instructions box height plus one header
			// height; for example 1000 - 300 + 80 gives a 780 pixel filler.
			int emptyHeight = coreHeight - m.calcHeightPixels(INSTRUCTIONS_HEIGHT_RATIO) + m.calcHeightPixels(OPT_SIDES_HEIGHT_RATIO);

			view.getLayoutParams().height = emptyHeight;
			view.requestLayout();

			// Instructions are only laid out when initializeOptions inflated them for this
			// restaurant.
			if(instructions != null) {

				TextView icon = (TextView) findViewById(R.id.menu_item_instructions_icon);
				ViewHelper.setTranslationY(icon, icon.getPaint().descent() / 3);

				// Instructions
				// box and padding
				m.layoutHeight(R.id.menu_item_instructions_box, INSTRUCTIONS_HEIGHT_RATIO);
				m.layoutHeight(R.id.menu_item_instructions_field, INSTRUCTIONS_FIELD_RATIO);
				m.layoutMarginWidth(R.id.menu_item_instructions_field, TITLE_MARGIN_LEFT_RATIO + 0.03125f);

				m.layoutMarginLeft(R.id.menu_item_instructions_icon, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
				m.layoutMarginTop(R.id.menu_item_instructions_icon, OPTION_MARGIN_TOP_RATIO);
				m.layoutMarginLeft(R.id.menu_item_instructions_title, TITLE_MARGIN_LEFT_RATIO);

				m.layoutMarginTop(R.id.menu_item_instructions_title_wrapper, INSTRUCTIONS_MARGIN_BOTTOM);
						
				m.layoutTextSize(R.id.menu_item_instructions_title, OPTIONS_TITLE_TEXT_RATIO);
				m.layoutTextSize(R.id.menu_item_instructions_icon, OPTIONS_TITLE_TEXT_RATIO);	
				m.layoutTextSize(R.id.menu_item_instructions_field, INSTRUCTIONS_TEXT_RATIO);
				
				m.layoutMarginTop(R.id.menu_item_instructions_field, INSTRUCTIONS_MARGIN_BOTTOM);
				m.layoutPaddingTop(R.id.menu_item_instructions_field, INTSTRUCTIONS_PAD / 2);
				m.layoutPaddingWidth(R.id.menu_item_instructions_field, INTSTRUCTIONS_PAD);
			}

			// Only children tagged as option rows get the option layout; the first child (item
			// details), the instructions box and the filler are skipped by the tag check.
			for(int i = 0; i < optionsList.getChildCount(); i++) {
				View option = optionsList.getChildAt(i);

				if(option.getTag() != null && option.getTag().equals(getResources().getString(R.string.menu_item_option_tag))) {
					layoutOption(option, m);
				}
			}

		}

	}

	/**
	 * Sizes one option row's icons, title, price, selection box and descriptions, and shrinks the
	 * title font until it fits its width.
	 */
	private void layoutOption(View option, LayoutModule m) {

		// LAYOUT

		CNTextView icon = (CNTextView) option.findViewById(R.id.menu_item_option_icon);
		CNTextView title  = (CNTextView) option.findViewById(R.id.menu_item_option_title);
		CNTextView price  = (CNTextView) option.findViewById(R.id.menu_item_option_price);
		RelativeLayout titleWrapper = (RelativeLayout) option.findViewById(R.id.menu_item_option_title_wrapper);
		CNTextView descriptionTitle  = (CNTextView) option.findViewById(R.id.menu_item_option_desc_title);
		CNTextView description  = (CNTextView) option.findViewById(R.id.menu_item_option_description);
		SelectionBox selectionBox = (SelectionBox) option.findViewById(R.id.menu_item_option_selection_box);
		RelativeLayout hidden = (RelativeLayout) option.findViewById(R.id.menu_item_option_hidden_content);

		View checkClosed = option.findViewById(R.id.menu_item_check_closed);
		View checkOpened = option.findViewById(R.id.menu_item_check_opened);

		m.layoutWidth(title, OPTION_TITLE_WIDTH_RATIO);
		m.layoutPaddingBottom(hidden, OPTION_MARGIN_TOP_RATIO);
		m.layoutHeight(titleWrapper, CLOSED_OPTION_HEIGHT_RATIO);
		m.layoutMarginLeft(icon, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutMarginLeft(checkClosed, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutMarginLeft(checkOpened, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutMarginRight(price, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutMarginWidth(selectionBox, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutHeight(selectionBox, SERVE_SIZE_HEIGHT_RATIO);
		m.layoutMarginBottom(selectionBox, SERVE_SIZE_BOT_RATIO);
		m.layoutTextSize(selectionBox, SERVE_SIZE_TEXT_RATIO);
		m.layoutWidth(checkClosed, CHECK_WIDTH_RATIO);
		m.layoutHeightFromWidthRatio(checkClosed, CHECK_WIDTH_RATIO);
		m.layoutWidth(checkOpened, CHECK_WIDTH_RATIO);
		m.layoutHeightFromWidthRatio(checkOpened, CHECK_WIDTH_RATIO);
		m.layoutWidth(icon, CHECK_WIDTH_RATIO);
		
		// The title row gets the same light tap feedback as the add button.
		TactileUtil.setupTactileButton(titleWrapper, titleWrapper, TactileColors.HIT_LIGHT, false, false, false, false);
		selectionBox.setIconSize(m.calcHeightPixels(0.05f));
		selectionBox.setTextPad(m.calcWidthPixels(SERVE_SIZE_LEFT_PAD_RATIO));
		m.layoutMarginWidth(description, TITLE_MARGIN_LEFT_RATIO + 0.03125f);
		m.layoutMarginBottom(descriptionTitle, SERVE_SIZE_BOT_RATIO);
		m.layoutMarginWidth(descriptionTitle, TITLE_MARGIN_LEFT_RATIO + 0.03125f);

		m.layoutTextSize(icon, 0.025925925f);
		ViewHelper.setTranslationY(icon, icon.getPaint().descent() / 3);

		// Starts from the standard option title size and steps down one pixel at a time; for
		// example a title measuring 230 pixels against a 200 pixel width at size 30 is tried at
		// 29, 28 and so on until it measures 200 or less.
		int textSize = m.calcHeightPixels(OPTIONS_TITLE_TEXT_RATIO);
		int textWidth = m.calcWidthPixels(OPTION_TITLE_WIDTH_RATIO);
		testPainter.setTypeface(title.getTypeface());
		testPainter.setTextSize(textSize);
		String text = title.getText().toString();
		while( testPainter.measureText(text, 0, text.length()) > textWidth) {
			textSize--;
			testPainter.setTextSize(textSize);

		}
		// The fitted size is set in pixels, matching the measured size instead of scaling it
		// again.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize );

		m.layoutTextSize(price, 0.04025f);
		m.layoutMarginLeft(title, TITLE_MARGIN_LEFT_RATIO);

	}
	
	@Override protected void onResume() {

		super.onResume();

	}

	/**
	 * The back arrow in the title bar closes the screen and reports time spent here.
	 */
	@Override
	protected void onLeftButtonClick(View view) {
		goBack();

		AnalyticHooks.onLeaveItemDetails(getActiveTime());
	}

	@Override
	protected void onRightButtonClick(View view) {
		toggleCart(view);
	}

	/**
	 * Fills name, description and both price tags from the item and the new cart entry; a null
	 * item leaves the views as inflated.
	 */
	private void setData() {

		if(item != null) {
			name.setText(item.getName());
			
			// Runs of whitespace are collapsed to one space, so "Thin  crust\n pizza" shows as
			// "Thin crust pizza"; a null or empty description hides the description's parent
			// container instead.
			if(item.getDescription() != null && item.getDescription().length() > 0) {
				description.setText(item.getDescription().replaceAll("\\s+", " "));
				description.setVisibility(View.VISIBLE);
			} else {
				((View)description.getParent()).setVisibility(View.GONE);
			}
			
			// The size tag shows the selected size's price while the total tag shows the cart
			// entry's price.
			priceSize.setPrice(cartItem.getSize().getPrice());
			priceTotal.setPrice(cartItem.getPrice());
		}

	}

	/**
	 * Builds the quantity pad adapter and grid lines and wires pad taps to the cart quantity;
	 * onLayoutReady later sets the pad's height and hidden offset.
	 */
	private void initializeNumPad() {

		final ItemDetailsNumPadAdapter numPadAdapter = new ItemDetailsNumPadAdapter(
				getApplicationContext(), getLayoutInflater(),
				numberPad, getLayoutModule());

		//need to set qtyMoreText appropriately
		setQtyMoreText(0);

		lines = (GridLines) findViewById(R.id.menu_item_numpad_lines);
		lines.setGridColor(numberPadCap.getTrimColor());
		lines.setStrokeWidth(numberPadCap.getTrimWidth());
		lines.setRows(2);
		lines.setCols(3);
		// Provisional offset from the lines' current height; onLayoutReady replaces it with the
		// measured pad height.
		ViewHelper.setTranslationY(lines, lines.getHeight());
		ViewHelper.setAlpha(lines, 0.3f);

		numberPad.setAdapter(numPadAdapter);
		numberPad.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				// Taps are ignored while the pad is opening or closing, so a quantity is only
				// taken from a fully open pad.
				if(numberPadState == DrawerState.OPEN) {
					resetAllNumPadChildrenTextColor();
					// The adapter item at the tapped position is the quantity itself; closing the
					// pad then shows it on the "more" button when above 3.
					cartItem.setQuantity((Integer) numPadAdapter.getItem(position));

					if(priceChangeListener != null) {
						priceChangeListener.onPriceChange();
					}

					closeNumPad(qtyButtonMore);
				}

			}

		});
	}

	/**
	 * Restores the normal text colour of every visible pad digit, clearing any highlight before
	 * the pad closes.
	 */
	private void resetAllNumPadChildrenTextColor() {
		TextView tv;
		for(int i = 0; i < numberPad.getChildCount(); i++) {
			tv = (TextView) numberPad.getChildAt(i).findViewById(R.id.menu_item_numpad_item);
			tv.setTextColor(getResources().getColor(R.color.menu_item_numpad_text));
		}
	}

	/**
	 * Rebuilds option rows after a size change swaps in an item with different options;
	 * layoutReady stays true, so the new rows are laid out as soon as their global layout fires.
	 */
	private void rebuildOptionsLayout() {

		layoutReady = true;
		// keep the item's own details, the first child
		optionsList.removeViews(1, optionsList.getChildCount() - 1);
		// Row colours restart from even, and the instructions box is inflated again when enabled.
		initializeOptions();

	}

	/**
	 * Adds one row per option that has values, alternating row colours, then optionally the
	 * special instructions box, then schedules onOptionsLayoutReady for after the rows are
	 * measured.
	 */
	private void initializeOptions() {

		int even = getResources().getColor(R.color.menu_item_option_bg_even);
		int odd  = getResources().getColor(R.color.menu_item_option_bg_odd);

		ItemDetailsOption menuItemOption;
		int currentBGColor = even;
		int optionCount = 0;

		for(CNMenuItemOption option : item.getOptions()) {

			// Options with no values get no row at all and do not count toward the colour
			// alternation.
			if(option.getValues().length == 0) continue;
			menuItemOption = new ItemDetailsOption(
					option,
					cartItem,
					getApplicationContext(),
					getLayoutInflater(),
					optionsList,
					getSupportFragmentManager(),
					getLayoutModule(),
					priceChangeListener);
			menuItemOption.setCellOpenedListener(cellChangedListener);

			View view = menuItemOption.getView();
			optionsList.addView(view);
			view.setBackgroundColor(currentBGColor);
			optionCount++;

			// After the first row optionCount is 1, so the next row gets odd; after the second it
			// is 2, so the third gets even again.
			if(optionCount % 2 == 0) {
				currentBGColor = even;
			} else {
				currentBGColor = odd;
			}
			instructionsBgColor = currentBGColor;
		}

		// The instructions box needs both the app setting and the selected restaurant's flag; the
		// restaurant's own hint text is used unless it is empty, in which case a default hint is
		// set.
		if(GarreRoApplication.checkSetting(ConfigKeys.SHOW_INSTRUCTIONS)){
			if(appData.getSelectedRestaurant().getSpecialInstructionsBoolean()){

				getLayoutInflater().inflate(R.layout.item_details_instructions, optionsList);
				instructionsView = (RelativeLayout) optionsList.findViewById(R.id.menu_item_instructions_box);
				instructionsView.setBackgroundColor(currentBGColor);
				instructionsBgColor = currentBGColor;
				instructions = (CNEditText)findViewById(R.id.menu_item_instructions_field);
				if(!appData.getSelectedRestaurant().getSpecialInstructions().equals("")){
					instructions.setHint(appData.getSelectedRestaurant().getSpecialInstructions());
				} else {
					instructions.setHint("e.g. No Salt. (Add food items via options above.)");
				}
			}
		}

		optionsList.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener(){

					@Override
					public void onGlobalLayout() {
						// The listener removes itself first, so it fires once per
						// initializeOptions call.
						ViewUtil.removeGlobalLayoutListener(optionsList, this);
						onOptionsLayoutReady();
					}

				});

	}

	/**
	 * Handles the 1, 2 and 3 buttons: selects the button, sets the quantity, refreshes prices,
	 * resets the "more" label, and closes the pad if it is open or still opening.
	 */
	private void setQty(View view, int amount) {

		setSelectedQtyButton(view);
		cartItem.setQuantity(amount);

		if(priceChangeListener != null) {
			priceChangeListener.onPriceChange();
		}

		setQtyMoreText(0);

		if(numberPadState == DrawerState.OPEN) {
			closeNumPad(qtyButtonMore);
		} else if (numberPadState == DrawerState.OPENING) {
			// Cancelling the opening animation before closing keeps the two pad animations from
			// running against each other.
			numPadMoveUpAnimator.cancel();
			closeNumPad(qtyButtonMore);
		}

	}

	/**
	 * Zero means show the "more" label with its offset text and larger size; any other value is
	 * shown as a number at the regular quantity size, for example 7 shows "7".
	 */
	private void setQtyMoreText(int amount) {

		if(amount == 0) {
			qtyButtonMore.setText(getResources().getString(R.string.menu_item_qty_button_more));
			qtyButtonMore.offsetText(true);
			getLayoutModule().layoutTextSize(qtyButtonMore, 0.09238139f);
		} else {
			qtyButtonMore.setText("" + amount);
			qtyButtonMore.offsetText(false);
			getLayoutModule().layoutTextSize(qtyButtonMore, QTY_BUT_TEXT_RATIO);
		}

	}

	/**
	 * Before moving the selection, the currently selected plain button is remembered as
	 * lastSelectedQtyButton; the "more" button is never remembered.
	 */
	private void setSelectedQtyButton(View view) {

		//logic to set lastSelectedQtyButton
		for(MenuItemQuantityButton b : qtyButtons) {
			if(b.getQB_Selected() && b != qtyButtonMore) {
				lastSelectedQtyButton = b;
			}
		}

		// The chosen button gets the regular font while every other button gets the light one.
		MenuItemQuantityButton button = (MenuItemQuantityButton) view;
		button.setIsSelected(true);
		button.setCustomTypeface("fonts/BerninoSans-NarrowRegular.otf");

		for(MenuItemQuantityButton b : qtyButtons) {
			if(b != view) {
				b.setIsSelected(false);
				b.setCustomTypeface("fonts/BerninoSans-NarrowLight.otf");
			}
		}

	}

	public void setQty1( View view ) {
		setQty(view, 1);
	}

	public void setQty2( View view ) {
		setQty(view, 2);
	}

	public void setQty3( View view ) {
		setQty(view, 3);
	}

	/**
	 * Toggles the pad: when closed it resets the label if it shows a number and opens the pad;
	 * when open it closes it. Taps while opening or closing do nothing.
	 */
	public void setQtyMore( View view ) {

		String moreText =  qtyButtonMore.getText();

		if(numberPadState == DrawerState.CLOSED) {
			if(moreText.equals(getResources().getString(R.string.menu_item_qty_button_more))){

				openNumPad(view, true);

			} else {

				setQtyMoreText(0);
				openNumPad(view, true);
			}
		} else if(numberPadState == DrawerState.OPEN) {

			// Closing with a quantity of 3 or less gives the selection back to the previously
			// selected plain button, since opening moved it to "more".
			if(cartItem.getQuantity() <= 3) {
				setSelectedQtyButton(lastSelectedQtyButton);
			}
			closeNumPad(view);
		}

	}

	/**
	 * Scrolls the quantity area into view, locks scrolling, selects the tapped button and slides
	 * the pad, lines and cap up; the state becomes OPEN only when the pad's move-up animation
	 * ends.
	 */
	private void openNumPad(View view, boolean rotate) {

		scroll.smoothScrollTo(0, optionsAndSidesHeight);

		numberPadState = DrawerState.OPENING;
		scroll.setScrollingEnabled(false);
		setSelectedQtyButton(view);

		numberPad.setVisibility(View.VISIBLE);
		numberPadCap.setVisibility(View.VISIBLE);
		lines.setVisibility(View.VISIBLE);

		if(rotate) {
			// The "more" button is rotated to 45 degrees, 100 ms shorter than the slide.
			AnimUtil.rotateView(0, 45, qtyButtonMore, NUMPAD_OPEN_DURATION_MS - 100);
		}

		AnimUtil.translateY(numberPad.getHeight(), 0, lines, NUMPAD_OPEN_DURATION_MS);

		// Animates from the current translation to 0; kept in a field so setQty can cancel it
		// while OPENING.
		numPadMoveUpAnimator = ObjectAnimator.ofFloat(numberPad, "translationY", new float[] {0});
		numPadMoveUpAnimator.setDuration(NUMPAD_OPEN_DURATION_MS);
		numPadMoveUpAnimator.start();

		// The cap stops one pixel below its natural position.
		ObjectAnimator numPadCapMoveUpAnimator = ObjectAnimator.ofFloat(numberPadCap, "translationY", new float[] {1});
		numPadCapMoveUpAnimator.setDuration(NUMPAD_OPEN_DURATION_MS);
		numPadCapMoveUpAnimator.start();

		numPadMoveUpAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }

			@Override
			public void onAnimationEnd(Animator animation) {
				numberPadState = DrawerState.OPEN;
			}

			@Override
			public void onAnimationCancel(Animator animation) { }

		});

	}

	/**
	 * Scrolls back to the top, updates the "more" button, slides the pad, lines and cap down by
	 * the pad height and hides them when the pad's animation ends; the view argument is not used.
	 */
	private void closeNumPad(View view) {

		// Posted so the scroll runs after the current event instead of being applied mid-handling.
		scroll.post(new Runnable() {

			@Override
			public void run() {
				scroll.smoothScrollTo(0, 0);
			}
		});

		// A quantity above 3 is shown on the "more" button, which snaps back to 0 degrees with no
		// animation; otherwise it rotates back from 45 degrees.
		if(cartItem.getQuantity() > 3) {
			setQtyMoreText(cartItem.getQuantity());
			ViewHelper.setRotation(qtyButtonMore, 0);
		} else {
			AnimUtil.rotateView(45, 0, qtyButtonMore, NUMPAD_OPEN_DURATION_MS - 100);
		}
		AnimUtil.translateY(0, numberPad.getHeight(), lines, NUMPAD_OPEN_DURATION_MS);

		// Scrolling is enabled again immediately, while the pad only becomes CLOSED and GONE when
		// its move-down animation ends.
		numberPadState = DrawerState.CLOSING;
		scroll.setScrollingEnabled(true);

		ObjectAnimator numPadMoveDownAnimator = ObjectAnimator.ofFloat(
				numberPad,
				"translationY",
				new float[] {numberPad.getHeight()});
		numPadMoveDownAnimator.setDuration(NUMPAD_OPEN_DURATION_MS);
		numPadMoveDownAnimator.start();

		ObjectAnimator numPadCapMoveDownAnimator = ObjectAnimator.ofFloat(
				numberPadCap,
				"translationY",
				new float[] {numberPad.getHeight()});
		numPadCapMoveDownAnimator.setDuration(NUMPAD_OPEN_DURATION_MS);
		numPadCapMoveDownAnimator.start();

		numPadMoveDownAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) {	}

			@Override
			public void onAnimationEnd(Animator animation) {

				numberPad.setVisibility(View.GONE);
				numberPadCap.setVisibility(View.GONE);
				lines.setVisibility(View.GONE);
				numberPadState = DrawerState.CLOSED;
			}

			@Override
			public void onAnimationCancel(Animator animation) { }

		});
		
	}

	/**
	 * Adds the cart entry and closes the screen when all required options are chosen, or else
	 * shows which options are missing.
	 */
	public void addToOrder(View view) {
		
		// The lock blocks repeated taps; it is only released when the missing-options dialog is
		// dismissed, since a successful add finishes the screen.
		if(!isLocked()) {
			
			lockUp();
			
			if(cartItem.hasAllRequiredOptions()) {
				if(item.hasRequiredOptions()) {
					AnalyticHooks.onAddToCartWithOptionRequirements(getActiveTime());
				} else {
					AnalyticHooks.onAddToCartNoOptionRequirements(getActiveTime());
				}
	
				// Instructions are copied into the cart entry only when the instructions box
				// exists.
				if(instructions != null) {
					cartItem.setInstructions(instructions.getText().toString());
				}
				shoppingCart.addToCart(cartItem);
	
				setResult(Activity.RESULT_OK);
				goBack();
			} else {
				MessageDialog dialog = new MessageDialog();
				String title = getResources().getString(R.string.menu_item_missing_title);
				// Missing titles are joined with ", " after the message and a space; for example
				// titles Crust and Sauce give the message followed by "Crust, Sauce".
				String msg = getResources().getString(R.string.menu_item_missing_message) + " ";
				String[] missing = cartItem.getMissingReqOptionTitles();
				int index = 0;
				for(String missingOptionString : missing) {
					msg += missingOptionString;
					if(index != missing.length-1) {
						msg += ", ";
					}
					index++;
				}
				dialog.showMessage(this, msg, title);
				dialog.setOnDismissListener(new BaseModal.OnDismissListener() {

					@Override
					public void onDismiss() {
						unLock();
						// After the dialog, the scroll moves to the options header so the missing
						// choices are in view.
						scroll.smoothScrollTo(0, scrollSwitchOrigin);
					}
					
				});
			}
		}
	


	}

	@Override
	protected void onCloseApp() {
		super.onCloseApp();
		AnalyticHooks.onCloseAppAtItemDetails(getActiveTime());

	}
	
	@SuppressLint("NewApi")
	private void goBack() {
		finish();
	}

	/**
	 * Back first closes an open cart, then an open pad through the same toggle as the "more"
	 * button, and otherwise leaves the screen with a timing report; while the pad is opening or
	 * closing, back leaves the screen.
	 */
	@Override
	public void onBackPressed() {

		if(isCartOpen()) {
			super.onBackPressed();
		} else if (numberPadState == DrawerState.OPEN) {
			setQtyMore(null);
		} else {
			goBack();
			AnalyticHooks.onLeaveItemDetails(getActiveTime());
		}

	}

	@Override
	public String getScreenName() {
		return "item_details_screen";
	}

	/**
	 * Applies a size change: item becomes the cart entry's item, name and description are updated
	 * only when they differ, and option rows are rebuilt only when the old and new items' options
	 * differ.
	 */
	private void onSizeChanged(CNMenuItem oldItem) {
		
		item = cartItem.getItem();
		
		// Null when the view is missing, which skips the update below; an empty string when the
		// view has no text.
		String nameValue = name == null ? null : name.getText() == null ? "" : name.getText().toString();
		String descriptionValue = description == null ? null : description.getText() == null ? "" : description.getText().toString();
		if(nameValue != null && !nameValue.equals(cartItem.getName())) {
			name.setText(cartItem.getName());
		}
		
		// The description's container is shown again or hidden depending on whether the new
		// description is empty.
		if(descriptionValue != null && !descriptionValue.equals(cartItem.getItem().getDescription())) {
			description.setText(cartItem.getItem().getDescription());
			((View)description.getParent()).setVisibility(description.length() > 0 ? View.VISIBLE : View.GONE);
		}
		
		if(!oldItem.compareOptions(cartItem.getItem())) {
			rebuildOptionsLayout();
		}
	}
	
	//line up the nesscary listeners
	private PriceChangeListener priceChangeListener = new PriceChangeListener() {

		@Override
		public void onPriceChange() {
			priceTotal.setPrice(cartItem.getPrice());
			priceSize.setPrice(cartItem.getSize().getPrice());
		}
	};
	
	/**
	 * Opens the size picker with the cart entry's current size and, for a meta collection, the
	 * collection's serving sizes; a choice updates name, description, options, prices and the size
	 * label.
	 */
	private View.OnClickListener sizePickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MenuItemSizePicker sizePicker = new MenuItemSizePicker();
			sizePicker.setSelected(cartItem.getSize());
			sizePicker.setSizes(meta != null ? meta.getServingSizes() : item.getServingSizes());
			sizePicker.setCartItem(cartItem);
			sizePicker.setOnOptionSelected(new MenuItemSizePicker.OnOptionSelected() {

				@Override
				public void setData(CNShoppingCartItemSize size, CNMenuItem oldItem) {
					onSizeChanged(oldItem);
					priceChangeListener.onPriceChange();
					sizeSelection.setText(size.getName());
					
				}
				
			});
			sizePicker.show(getSupportFragmentManager(), SELECT_SIZE);		
		}
		
	};
	
	/**
	 * Keeps a newly opened option row from being hidden behind the add button.
	 */
	private ItemDetailsOption.CellChangedListener cellChangedListener = new ItemDetailsOption.CellChangedListener() {

		@Override
		public void onOpen(final View cell) {
			
			int[] coords1 = new int[2];
			int[] coords2 = new int[2];
			
			cell.getLocationOnScreen(coords1);
			int height = cell.getHeight();
			
			View bottomButtonView = findViewById(R.id.menu_item_add_button_wrapper);
			bottomButtonView.getLocationOnScreen(coords2);
			
			// Compares screen positions; for example a cell at y=900 with height 300 ends at 1200,
			// and if the add button starts at 1100 the scroll moves down by 100.
			if(coords1[1] + height > coords2[1]) {
				
				final int difference = (coords1[1] + height) - coords2[1];
				
				scroll.post(new Runnable() {
					@Override
					public void run() {
						scroll.smoothScrollBy(0, difference);						
					}
					
				});
			}
			
		}

		@Override
		public void onClose(View cell) {
		}
	};
}
