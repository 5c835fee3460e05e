/*
 * Shows the user's past orders as a tappable list and, on tap, opens that order's items in the
 * cart panel inherited from BaseMenuActivity. onCreate restyles the inherited title bar, shows a
 * loading dialog and starts AppDataController.downloadOrderHistory. On success createViews builds
 * one row per order through addItem; on failure an error modal appears whose confirm button closes
 * the screen. Row heights, text sizes and margins are fractions passed to the layout module, and
 * most are applied inside onReady callbacks rather than at creation time. The title divider
 * switches between an inset, dimmed, trimmed style and a full-width opaque one as the cart panel
 * hides and shows.
 */
package com.garrero.booiespizza.view.mainscreens;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.TactileColors;
import com.garrero.booiespizza.controller.app.AppDataController;
import com.garrero.booiespizza.model.CNPastOrder;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;
import com.garrero.booiespizza.util.SimpleCallback;
import com.garrero.booiespizza.util.TactileUtil;
import com.garrero.booiespizza.view.customdraw.DashedTitle;
import com.garrero.booiespizza.view.extension.CNTextView;
import com.garrero.booiespizza.view.modal.BaseModal;
import com.garrero.booiespizza.view.modal.GenericErrorMessage;
import com.garrero.booiespizza.view.modal.GenericNetworkFailMessage;
import com.garrero.booiespizza.view.modal.GenericOopsMessage;
import com.garrero.booiespizza.view.modal.LoadingDialog;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.view.ViewHelper;

import java.util.Calendar;
import java.util.Locale;

public class OrderHistoryActivity extends BaseMenuActivity {
	
	/**
	 * Fractions handed to the layout module for the row height, the list's top margin and the side
	 * margins of the title divider and the row dividers.
	 */
	private static final float ITEM_HEIGHT = 0.12135036f;
	private static final float ITEMS_TOP_MARGIN = 0.018248174f;
	private static final float WAVY_MARGIN_WIDTH = 0.0234375f;
	
    protected ViewGroup subTitleContent;
    protected DashedTitle subTitle;
    protected ViewGroup optionsContent;
    protected ViewGroup bottomContent;
    protected LinearLayout items;
	
	private CNTextView leftIcon;
	
	private AppDataController data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getLayoutInflater().inflate(R.layout.base_settings_activity,
				baseContent);
		
		setIsReadOnly();
		
		// A colour value of 0 is fully transparent, so the inherited content area draws no
		// background of its own.
		baseContent.setBackgroundColor (0);
	
		
		subTitleContent = (ViewGroup) findViewById(R.id.ac_subtitle);
		optionsContent = (ViewGroup) findViewById(R.id.ac_options);
        subTitle = (DashedTitle) findViewById(R.id.ac_subtitle_text);        
        bottomContent = (ViewGroup) findViewById(R.id.ac_base_bottom);
        items = (LinearLayout) findViewById(R.id.ac_items);
		
		int asShapeColor = getResources().getColor (R.color.as_shapes);	
		// This dimmed, trimmed divider look is the closed-panel style; onHidingCart restores it
		// and onShowingCart replaces it.
		ViewHelper.setAlpha(titleDivider, 0.15f);
		titleDivider.setColor(0);
		titleDivider.setDrawTrim(true);
		titleDivider.setTrimColor(asShapeColor);
		titleDivider.setVisibility(View.VISIBLE);
		
		leftIcon = new CNTextView(getApplicationContext());
		// The downward shift is a third of the icon font's descent and is only applied once the
		// layout module reports ready, not immediately.
		getLayoutModule().onReady(new SimpleCallback(){
			public void call() {
				ViewHelper.setTranslationY(leftIcon, leftIcon.getPaint().descent()/3);
			}
		});
		leftIcon.setCustomTypeface("fonts/ss-gizmo.otf");
		leftIcon.setTextSize(getResources().getDimension(R.dimen.base_title_icon_size));
		leftIcon.setTextColor(asShapeColor);
		leftIcon.setText(R.string.icon_back);
		leftIcon.getTactileTextModule().setIdleColor(asShapeColor);
		setLeftButtonView(leftIcon);
		// This screen has no cart actions, so the right button loses its click listener and the
		// cart button and item count are hidden.
		config.setRightButtonClickListener(null);
		cartButton.setVisibility(View.GONE);
		cartAmount.setVisibility(View.GONE);
		title.setTextColor(getResources().getColor(R.color.as_text));
		titleTextColorClosed = getResources().getColor(R.color.as_text);
		titleBgColorClosed = 0;
		
		cartUpButton.setTextColor(asShapeColor);
		cartUpButton.getTactileTextModule().setIdleColor(asShapeColor);
		optionsContent.setVisibility(View.GONE);
		subTitle.setVisibility(View.GONE);
		subTitleContent.setVisibility(View.GONE);
		viewTitle.setTextColor(titleTextColorClosed);
		viewTitle.setText(R.string.as_order_history);
		titleBar.setBackgroundColor(0);
		
		// Declared final so the download callback can dismiss it; the tag names the fragment in
		// the support fragment manager.
		final LoadingDialog loadingDialog = new LoadingDialog();
		loadingDialog.show(getSupportFragmentManager(), "DOWNLOAD_ORDER_HISTORY");
		
		data = AppDataController.getInstance();
		data.downloadOrderHistory(new OnTaskCompleted() {
			
		    // Shared by all three error modals: confirming any of them closes this screen, because
		    // there is no history to show.
		    private BaseModal.OnConfirmListener errorConfirmListener = new BaseModal.OnConfirmListener () {
		        
		        @Override
		        public void onConfirm () {
		            
		            goBack();
		        }
		    };
		    
			public void onSuccess() {
				createViews ();
			}
			public void onFail(FailureReason reason) {
			    
				// Server validation failures show the message the controller holds for past
				// orders, connection failures get the network message, and any other reason falls
				// back to the generic one.
				if (FailureReason.SERVER_SIDE_VALIDATION_ERROR.equals(reason)) {
					// An anonymous subclass overrides showError so the modal shows the
					// controller's text under the title "Error" and still returns itself for
					// chaining the confirm listener.
					new GenericErrorMessage () {
						@Override
						public GenericErrorMessage showError(BaseActivity activity) {
							showMessage(activity,
									data.getPastOrderErrorMessage(), "Error");
							return this;
						}
					}.showError(OrderHistoryActivity.this).setOnConfirmListener(errorConfirmListener);
				}
				else if (FailureReason.NETWORK_CONNECTION_FAILED.equals(reason)) {
					new GenericNetworkFailMessage().showError(OrderHistoryActivity.this).setOnConfirmListener(errorConfirmListener);
				}
				else {
					new GenericOopsMessage().showError(OrderHistoryActivity.this).setOnConfirmListener(errorConfirmListener);
				}
			}
			public void onComplete() {
				// The dialog is dismissed only here, not in onSuccess or onFail.
				loadingDialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onHidingCart() {
		// Puts back the inset, trimmed, 15% alpha divider before the base class hides the panel.
		getLayoutModule().layoutMarginWidth(titleDivider, WAVY_MARGIN_WIDTH);
		titleDivider.setDrawTrim(true);
		ViewHelper.setAlpha(titleDivider, 0.15f);
		super.onHidingCart ();
	}
	
	@Override
	protected void onShowingCart() {
		// Removes the divider inset and trim and makes it fully opaque before the base class shows
		// the panel.
		getLayoutModule().layoutMarginWidth(titleDivider, 0f);
		titleDivider.setDrawTrim(false);
		ViewHelper.setAlpha(titleDivider, 1.0f);
		super.onShowingCart ();
	}
	
    
    @Override
    protected void onLayoutReady () {
        
        // The base class lays out first; then the divider inset and the back icon's text size are
        // applied as fractions.
        super.onLayoutReady ();

        LayoutModule m = getLayoutModule();
        m.layoutMarginWidth (titleDivider, WAVY_MARGIN_WIDTH);
        m.layoutTextSize (leftIcon, 0.06f);
    }
    
    /**
     * Turns the list's top margin on.
     */
    public void turnListTopMarginOn () {
        
        getLayoutModule().layoutMarginTop (R.id.ac_items_wrapper, ITEMS_TOP_MARGIN);
    }
    
    /**
     * Turns the list's top margin off.
     */
    public void turnListTopMarginOff () {
        
        // Sets an absolute zero margin rather than a ratio, undoing turnListTopMarginOn.
        getLayoutModule().setMarginTop (R.id.ac_items_wrapper, 0);
    }
    
	
	@Override
	public void onBackPressed() {
		// Back first closes an open cart panel; only a second back leaves the screen.
		if (isCartOpen()) {
			toggleCart(null);
		} else {
			goBack();
		}
	}
    
    
    /**
     * Adds an item to the items wrapper.
     * @param view The item to be added.
     */
    protected final void addItem (final View view) {
        
    	// A divider goes in before every row except the first, so three orders give five children:
    	// row, divider, row, divider, row.
    	if (items.getChildCount() > 0) {
    		final View lineView = new View (getApplicationContext ());
        	lineView.setBackgroundColor (getResources ().getColor (
        			R.color.ac_divider_color));
        	items.addView (lineView);
        	// The divider's layout params are only read after addView, because the LinearLayout
        	// supplies them when the view is added.
        	lineView.getLayoutParams().height = getResources()
        			.getDimensionPixelSize(R.dimen.as_divider_height);
        	lineView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        	lineView.requestLayout();
            getLayoutModule().onReady (new SimpleCallback () {

                @Override
                public void call () {
                    
                	 getLayoutModule().layoutMarginWidth (lineView, WAVY_MARGIN_WIDTH);
                }
            });
    	}
        items.addView (view);
        // The row's height fraction is applied once the layout module is ready.
        getLayoutModule().onReady (new SimpleCallback () {

            @Override
            public void call () {
                
                getLayoutModule().layoutHeight (view, ITEM_HEIGHT);
            }
        });
    }
    
    public void goBack() {
    	// Closes the screen with a fade instead of the default transition.
    	finish();
    	overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    
    private void createViews() {
    	// One row is built per order in array order; an empty array leaves the list empty.
    	CNPastOrder[] orders = data.getOrders();
    	for (final CNPastOrder order :  orders) {
    		final RelativeLayout view = new RelativeLayout (getApplicationContext ());
        	getLayoutInflater().inflate(
        			R.layout.order_history_item, view);
        	
        	view.setOnClickListener(new View.OnClickListener () {
				
				public void onClick(View v) {
					// Taps are ignored while the panel is open; otherwise the title shows the
					// order id, the panel receives the order's items and opens from the tapped
					// row.
					if (isCartClosed()) {
						// The id is concatenated with an empty string so the format string
						// receives text.
						title.setText(String.format(Locale.US, getResources().getString(R.string.oh_title), order.getOrderId() + ""));
						setDatasource (order.getItems());
						toggleCart(view);
					}
				}
			});
        	
        	TactileUtil.setupTactileButton(view, view, TactileColors.HIT_LIGHT, false, false, false, false);
        	
        	final CNTextView topLine = (CNTextView) view.findViewById(R.id.oh_item_title);
        	final CNTextView bottomLine = (CNTextView) view.findViewById(R.id.oh_item_subtitle);
        	// The first line formats the order id, the number of items and the payment total using
        	// US formatting.
        	topLine.setText(String.format(Locale.US, getResources().getString(R.string.oh_item_line1), order.getOrderId(), order.getItems ().length, order.getPayment().getTotal()));
        	Calendar c = Calendar.getInstance();
        	// The ordered time is in seconds; multiplying by the long 1000L gives milliseconds in
        	// long arithmetic, so 1,500,000,000 seconds becomes 1,500,000,000,000 ms without int
        	// overflow.
        	c.setTimeInMillis(order.getOrderedTime() * 1000L);
        	bottomLine.setText(String.format(Locale.US, getResources().getString(R.string.oh_item_line2), c.getTime(), order.getStatus()));
        	addItem (view);
            final LayoutModule m = getLayoutModule ();
            m.onReady (new SimpleCallback () {

                @Override
                public void call () {
                	// Lookups by id, such as order_history_text, are scoped to this row while the
                	// temporary parent is set, then released so later calls search normally.
                	m.setTemporaryParent(view);
                    m.layoutTextSize (topLine, 0.034777373f);
                    m.layoutTextSize (bottomLine, 0.027021898f);
                    m.layoutMarginLeft(R.id.order_history_text, 0.0625f);
                    m.releaseTemporaryParent();
                }
            });
    	}

    }
    
    @Override
    protected void onLeftButtonClick (View view) {
    	
    	goBack();
	}
    
    /**
     * Left empty: this screen has no right-button action.
     */
    @Override
    protected void onRightButtonClick (View view) {
    	
    	
	}
	
	@Override
	public String getScreenName() {
		
		// Identifier this screen reports as its name.
		return "order_history_screen";
	}
	
}
