/*
 * Builds and drives one collapsible option row on the item details screen, keeping its views in
 * step with the shopping cart item. A title tap, offered only on optional rows, moves optionState
 * from CLOSED through OPENING to OPEN, or from OPEN through CLOSING to CLOSED; required rows open
 * in the constructor and stay open. With several values the row expands to a selection box that
 * opens a MenuItemOptionPicker, whose choices come back through setSelectedOption; with one value,
 * opening adds it to the cart. Closing clears the cart's options for the row, every open or close
 * notifies the PriceChangeListener, and multi-value rows also notify the CellChangedListener after
 * layout.
 */
package com.garrero.booiespizza.view.component;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.StringFormats;
import com.garrero.booiespizza.model.CNMenuItemOption;
import com.garrero.booiespizza.model.CNMenuItemOptionType;
import com.garrero.booiespizza.model.CNMenuItemOptionValue;
import com.garrero.booiespizza.model.CNShoppingCartItem;
import com.garrero.booiespizza.model.CNShoppingCartItemOption;
import com.garrero.booiespizza.util.DrawerState;
import com.garrero.booiespizza.util.ViewUtil;
import com.garrero.booiespizza.util.animation.AnimUtil;
import com.garrero.booiespizza.view.adapters.ExpandableListItemAdapter;
import com.garrero.booiespizza.view.customdraw.SelectionBox;
import com.garrero.booiespizza.view.mainscreens.ItemDetailsActivity;
import com.garrero.booiespizza.view.modal.MenuItemOptionPicker;
import com.garrero.booiespizza.view.module.LayoutModule;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

public class ItemDetailsOption {
    private static final long EXPAND_DURATION = 120L;
    private CNShoppingCartItem cartItem;
    private CNMenuItemOption option;
    private View view;
    private ViewGroup titleGroup;
    private TextView optionIcon;
    private View checkOpen;
    private TextView optionTitle;
    private TextView optionPrice;
    private TextView optionDescription, optionDescriptionTitle;
    private RelativeLayout optionHiddenContent;
    private SelectionBox selectBox;
    private ItemDetailsActivity.PriceChangeListener priceChangeListener;
    private CellChangedListener cellChangedListener;
    private Context context;
    private FragmentManager fragmentManager;
    /**
     * Taps act only in CLOSED or OPEN; OPENING and CLOSING last through the expand or collapse
     * animation of multi-value rows, so taps during it are dropped.
     */
    private DrawerState optionState = DrawerState.CLOSED;
    private LayoutModule m;
    private int titleUnselectedColor, titleSelectedColor;
    /**
     * Set when the option's minimum quantity is above zero; such a row gets a leading asterisk,
     * opens at construction and never gets a title click listener.
     */
    private boolean isRequired = false;
    
    public ItemDetailsOption(CNMenuItemOption option, CNShoppingCartItem cartItem, Context context, 
            LayoutInflater inflater, ViewGroup container, FragmentManager fragmentManager, LayoutModule m, ItemDetailsActivity.PriceChangeListener priceChangeListener) {
        this.cartItem = cartItem;
        this.context = context;
        this.option = option;
        this.fragmentManager = fragmentManager;
        this.m = m;
        this.priceChangeListener = priceChangeListener;
        titleUnselectedColor = context.getResources().getColor(R.color.menu_item_option_title_inactive);
        titleSelectedColor = context.getResources().getColor(R.color.menu_item_option_title_active);

        view = inflater.inflate(R.layout.item_details_option, container, false);
        titleGroup = (ViewGroup) view.findViewById(R.id.menu_item_option_title_wrapper);
        optionIcon = (TextView) view.findViewById(R.id.menu_item_option_icon);
        checkOpen = view.findViewById(R.id.menu_item_check_opened);
        optionTitle = (TextView) view.findViewById(R.id.menu_item_option_title);
        optionPrice = (TextView) view.findViewById(R.id.menu_item_option_price);
        optionDescription = (TextView) view.findViewById(R.id.menu_item_option_description);
        optionDescriptionTitle = (TextView) view.findViewById(R.id.menu_item_option_desc_title);
        optionHiddenContent = (RelativeLayout) view.findViewById(R.id.menu_item_option_hidden_content);
        selectBox = (SelectionBox) view.findViewById(R.id.menu_item_option_selection_box);
        if(option.getMinQty() > 0) {
        	optionTitle.setText("* " + option.getCategory());
        	isRequired = true;
        } else optionTitle.setText(option.getCategory());
        // Required rows never get a way to close, since closeHiddenContent is reached only from
        // the title click listener.
        if(!isRequired) {
	        titleGroup.setOnClickListener(new ContainerOnClickListener());
	        titleGroup.setClickable(true); 
        } else {
        	titleGroup.setClickable(false);
        	openHiddenContent();
        }
        
        // Restores an earlier choice: if the cart already holds any option whose parent is this
        // option, the row opens (no effect if the required branch already opened it) and the
        // stored selections fill the price, box text and description.
        for(CNShoppingCartItemOption cart_option :  cartItem.getOptions()) {
        	if(cart_option.getParentOptionID().equals(option.getId())) {
        		openHiddenContent();
        		reinit_setSelectedOption(cartItem.getOptionsWithParentId(option.getId()));
        		break;
        	}
        }
        
        // With exactly one value there is nothing to pick, so the box is hidden and gets no
        // listener.
        if(option.getValues().length == 1 ) {
        	selectBox.setVisibility(View.GONE);
        } else {
        	selectBox.setOnClickListener(new SelectBoxOnClickListener());
        }
    }
    
    public View getView() {
        return view;
    }
    
    /**
     * Follows the same display rules as setSelectedOption, but reads cart options; a null list
     * leaves every view unchanged.
     */
    private void reinit_setSelectedOption(ArrayList<CNShoppingCartItemOption> selected) {
    	if(selected != null) {
    		double price = 0;
    		for(CNShoppingCartItemOption value : selected) {
    			price += value.getPrice();
    		}
    		if(price > 0) {
    			optionPrice.setText(StringFormats.formatAdditivePrice(price));
    		} else {
    			optionPrice.setText("");
    		}
    		
    		selectBox.setText(MenuItemOptionPicker.reinit_join(selected));
    		if(selected.size() == 1 && selected.get(0).getDescription() != null && selected.get(0).getDescription().length() > 0) {
    			optionDescription.setText(selected.get(0).getDescription());
    			optionDescriptionTitle.setVisibility(View.VISIBLE);
    			optionDescription.setVisibility(View.VISIBLE);
    		} else {
    			optionDescriptionTitle.setVisibility(View.GONE);
    			optionDescription.setVisibility(View.GONE);
    		}
    	}
    }
    
    /**
     * Shows a picker result, treating null as empty; the description appears only when exactly one
     * value is selected and its description text is non-empty.
     */
    private void setSelectedOption(ArrayList<CNMenuItemOptionValue> selected) {
        if(selected == null) selected = new ArrayList<CNMenuItemOptionValue>();
        // Prices are summed, e.g. values at 2.00 and 0.75 show the additive format of 2.75; a
        // total of zero or less clears the label.
        double price = 0;
        for(CNMenuItemOptionValue value : selected) {
            price += value.getPrice();
        }
        if(price > 0) { 
            optionPrice.setText(StringFormats.formatAdditivePrice(price));
        } else {
            optionPrice.setText("");
        }

        selectBox.setText(MenuItemOptionPicker.join(selected));
        if(selected.size() == 1 && selected.get(0).getDescription() != null && selected.get(0).getDescription().length() > 0) {
            optionDescription.setText(selected.get(0).getDescription());
            optionDescriptionTitle.setVisibility(View.VISIBLE);
            optionDescription.setVisibility(View.VISIBLE);
        } else {
            optionDescriptionTitle.setVisibility(View.GONE);
            optionDescription.setVisibility(View.GONE);
        }
    }
    
    /**
     * Resets a freshly opened row: single-selection rows get the default prompt and a hidden
     * description. Other types set the prompt, then pass an empty list to setSelectedOption, which
     * clears the price, hides the description and replaces the box text with the joined empty
     * selection.
     */
    private void initOpenData() {
        if(option.getType() == CNMenuItemOptionType.SINGLE_SELECTION) {
            selectBox.setText(context.getResources().getString(R.string.mp_multi_default));
            optionDescription.setVisibility(View.GONE);
            optionDescriptionTitle.setVisibility(View.GONE);
        } else {
            
            selectBox.setText(context.getResources().getString(R.string.mp_multi_default));
            setSelectedOption(new ArrayList<CNMenuItemOptionValue>());
        }
    }
    
    private void openHiddenContent() {
        
        if(optionState == DrawerState.CLOSED) {
            optionState = DrawerState.OPENING;
            initOpenData();
            // The listener is called without a null check here and in closeHiddenContent, so the
            // constructor must receive a non-null one.
            priceChangeListener.onPriceChange();
            AnimUtil.animateViewColor("textColor", titleUnselectedColor, titleSelectedColor, optionTitle, 200L);
            optionState = DrawerState.OPENING;
            // if multiple
            if(option.getValues().length > 1) {
                optionHiddenContent.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(selectBox, 1.0f);
                // Multi-value rows become visible and expand over EXPAND_DURATION, and the state
                // turns OPEN only when the animation ends.
                ValueAnimator expandAnimator = ExpandableListItemAdapter.ExpandCollapseHelper.animateExpanding(optionHiddenContent);
                expandAnimator.setDuration(EXPAND_DURATION);
                expandAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        optionState = DrawerState.OPEN;
                        // After expanding, the box gets its height from SERVE_SIZE_HEIGHT_RATIO,
                        // the container goes back to WRAP_CONTENT, and both request a new layout.
                        selectBox.getLayoutParams().height = m.calcHeightPixels(ItemDetailsActivity.SERVE_SIZE_HEIGHT_RATIO);
                        selectBox.requestLayout();
                        optionHiddenContent.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        optionHiddenContent.requestLayout();
                        // Waits for the layout pass those requests trigger and removes itself
                        // first so it runs once, then reports onOpen with the row's view at its
                        // new size.
                        optionHiddenContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ViewUtil.removeGlobalLayoutListener(optionHiddenContent, this);
                                if(cellChangedListener != null) {
                                    cellChangedListener.onOpen(view);
                                }
                            }
                        });
                    }
                });
            } else {
                // With zero or one value, opening completes at once with no animation.
                optionState = DrawerState.OPEN;
                // a single value is added to the cart automatically
                if(option.getValues().length == 1) {
                    // The single value is added to the cart and its name replaces the title;
                    // closing removes it and restores the category title.
                    cartItem.addOption(option.getValues()[0], option);
                    double price = option.getValues()[0].getPrice();
                    if(price > 0) {
                        optionPrice.setText(StringFormats.formatAdditivePrice(price));
                    } 
                    optionTitle.setText(option.getValues()[0].getName());
                        
                }
            }
            optionIcon.setText(context.getResources().getString(R.string.icon_check));
            toggleIcon(true);
        }
    }
    
    private void closeHiddenContent() {
        if(optionState == DrawerState.OPEN) {
            optionState = DrawerState.CLOSING;
            AnimUtil.animateViewColor("textColor", titleSelectedColor, titleUnselectedColor, optionTitle, 200L);
            optionIcon.setText("");
            toggleIcon(false);
            // if multiple
            if(option.getValues().length > 1) {
                // The box fades out over 125 ms while the container collapses; the cart, price and
                // listeners change only when the collapse ends, so the state stays CLOSING until
                // then.
                AnimUtil.animateAlpha(selectBox, 0.0f, 125);
                ValueAnimator collapseAnimator = ExpandableListItemAdapter.ExpandCollapseHelper.animateCollapsing(optionHiddenContent); 
                collapseAnimator.setDuration(EXPAND_DURATION);
                collapseAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        optionHiddenContent.setVisibility(View.GONE);
                        optionState = DrawerState.CLOSED;
                        cartItem.removeAllOptionsFor(option);
                        optionPrice.setText("");
                        priceChangeListener.onPriceChange();
                        // As on opening, reports onClose once, after the next layout pass.
                        optionHiddenContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ViewUtil.removeGlobalLayoutListener(optionHiddenContent, this);
                                if(cellChangedListener != null) {
                                    cellChangedListener.onClose(view);
                                }
                            }
                        });
                    }
                });
            } else {
                // Without an animation, the row hides, clears its cart options and price, and
                // restores the category title in one step.
                optionHiddenContent.setVisibility(View.GONE);
                optionState = DrawerState.CLOSED;
                cartItem.removeAllOptionsFor(option);
                optionPrice.setText("");
                optionTitle.setText(option.getCategory());
                priceChangeListener.onPriceChange();
            }
        }
    }
    
    /**
     * Showing restarts both views from transparent and fades them in over 200 ms; hiding fades
     * them out but leaves them VISIBLE.
     */
    public void toggleIcon(boolean show) {
        if(show) {
            optionIcon.setVisibility(View.VISIBLE); 
            ViewHelper.setAlpha(optionIcon, 0f);
            AnimUtil.animateAlpha(optionIcon, 1.0f, 200);
            checkOpen.setVisibility(View.VISIBLE); 
            ViewHelper.setAlpha(checkOpen, 0f);
            AnimUtil.animateAlpha(checkOpen, 1.0f, 200);
        } else {
            AnimUtil.animateAlpha(optionIcon, 0f, 200);
            AnimUtil.animateAlpha(checkOpen, 0f, 200);
        }
    }
    
    public interface CellChangedListener {
        public void onOpen(View v);
        public void onClose(View v);
    }
    
    public void setPriceChangeListener(ItemDetailsActivity.PriceChangeListener priceChangeListener) {
        this.priceChangeListener = priceChangeListener;
    }
    
    /**
     * Takes the picker's final selection, redraws the row, and notifies the price listener if one
     * is set.
     */
    private class OnOptionSelected implements MenuItemOptionPicker.OnOptionSelected {
        @Override
        public void setData(ArrayList<CNMenuItemOptionValue> selected) {
            setSelectedOption(selected);
            if(priceChangeListener != null) {
                priceChangeListener.onPriceChange();
            }
        }
    }
    
    private class SelectBoxOnClickListener implements View.OnClickListener {
        public static final String SHOW_OPTIONS = "ShowOptions";
        /**
         * Reused across clicks but cleared each time, so the picker gets only the cart's current
         * selection for this option.
         */
        private ArrayList<CNMenuItemOptionValue> selectionBuffer;
        public SelectBoxOnClickListener() {
            selectionBuffer = new ArrayList<CNMenuItemOptionValue>();
        }
        @Override
        public void onClick(View v) {
            MenuItemOptionPicker dialog = new MenuItemOptionPicker();
            dialog.setOptions(option);
            selectionBuffer.clear();
            cartItem.getSelectedOptionFor(option, selectionBuffer);
            dialog.setOnOptionSelected(new OnOptionSelected());
            dialog.setSelected(selectionBuffer);

            dialog.setCartItem(cartItem);
            dialog.show(fragmentManager, SHOW_OPTIONS);
        }
    }
    
    /**
     * A tap during OPENING or CLOSING matches neither branch and is ignored.
     */
    private class ContainerOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if(optionState == DrawerState.CLOSED) {
                openHiddenContent();
            } else if(optionState == DrawerState.OPEN) {
                closeHiddenContent();
            }
        }
    }
    
    public void setCellOpenedListener(CellChangedListener listener) {
        this.cellChangedListener = listener;
    }
}
