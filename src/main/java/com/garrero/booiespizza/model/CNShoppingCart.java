/*
 * Holds an order in progress: line items, order type, coupon, special instructions, selected time
 * window, totals and the latest validation result. Each added item gets the cart's amountChanged
 * callback, so adding an item and changing a quantity both notify the same listener.
 * setAmountChangedListener must therefore be called before addItem, which calls the callback
 * without a null check. resolveItemValidationErrors turns item-keyed validation errors into
 * localized messages and then removes the items they refer to.
 */
package com.garrero.booiespizza.model;

import android.content.res.Resources;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.util.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CNShoppingCart {

    /**
     * Matches item error keys made of "id", any single character, then digits, for example "id:3".
     */
    public static final String ITEM_REGEX = "^id.[0-9]*$";

    private String orderId;
    private CNOrderType orderType = CNOrderType.PICK_UP;
    private String couponCode;
    private String specialInstructions = null;
    private ArrayList<CNShoppingCartItem> items = new ArrayList<>();
    private CNShoppingCartTotals totals = new CNShoppingCartTotals();
    private CNShoppingCartValidation validation;
    private SimpleCallback amountChanged;
    private String menuId;
    private CNTimeWindow selectedTimeWindow;

    public CNShoppingCart(String menuId) {
        this.menuId = menuId;
        this.validation = new CNShoppingCartValidation();
    }

    public CNShoppingCartTotals getTotals() {
        return totals;
    }

    public void setTotals(CNShoppingCartTotals totals) {
        this.totals = totals;
    }

    public double getAdditionalTip() {
        return this.totals.getAdditionalTip();
    }

    public String getCouponCode() {
        return this.couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public CNOrderType getOrderType() {
        return this.orderType;
    }

    /**
     * Only DELIVERY and PICK_UP change the totals' delivery flag. Any other type leaves it as it
     * was.
     */
    public void setOrderType(CNOrderType purchaseType) {
        this.orderType = purchaseType;
        if (purchaseType == CNOrderType.DELIVERY) {
            this.totals.setDelivery(true);
        } else if (purchaseType == CNOrderType.PICK_UP) {
            this.totals.setDelivery(false);
        }
    }

    /**
     * Precondition: the amountChanged listener is already set. The item receives the same
     * callback, and the cart invokes it at once.
     */
    public void addItem(CNShoppingCartItem item) {
        this.items.add(item);
        item.setAmountChangedListener(this.amountChanged);
        this.amountChanged.call();
    }

    /**
     * Returns a new array, so changes to it do not affect the cart's list.
     */
    public CNShoppingCartItem[] getItems() {
        return this.items.toArray(new CNShoppingCartItem[this.items.size()]);
    }

    public int getTotalQuantity() {
        int qty = 0;
        for (CNShoppingCartItem item : items) {
            qty += item.getQuantity();
        }

        return qty;
    }

    /**
     * Sums quantities, so items whose quantity is 0 count as no items. hasData, by contrast,
     * checks only the list size.
     */
    public boolean hasItems() {
        int qty = 0;
        for (CNShoppingCartItem item : items) {
            qty += item.getQuantity();
        }

        return qty > 0;
    }

    public CNTimeWindow getSelectedTimeWindow() {
        return selectedTimeWindow;
    }

    public void setSelectedTimeWindow(CNTimeWindow timeWindow) {
        selectedTimeWindow = timeWindow;
    }

    public void setValidation(CNShoppingCartValidation validation) {
        this.validation = validation;
    }

    public CNShoppingCartValidation getValidation() {
        return validation;
    }

    /**
     * Rewrites the value of each in-range item error key in the map getErrors returns, then
     * removes those items. Keys that are out of range keep their raw message.
     */
    public void resolveItemValidationErrors() {
        if (this.validation != null) {
            Resources r = GarreRoApplication.getAppContext().getResources();

            HashMap<String, String> validationErrors = validation.getErrors();
            ArrayList<Integer> invalidIndexes = new ArrayList<>();

            // Resolve errors and ids of items that are erroring out
            for (String key : validationErrors.keySet()) {
                if (key.matches(ITEM_REGEX)) {
                    // Strips "id:" to get the item's list index. For example, "id:2" gives 2.
                    Integer invalidIndex = Integer.parseInt(key.replace("id:", ""));
                    if (invalidIndex < this.items.size() && invalidIndex >= 0) {
                        invalidIndexes.add(invalidIndex);

                        String itemName = this.items.get(invalidIndex).getName();
                        String resolvedError;
                        // A raw message containing "ption" gets the missing-option text. Any other
                        // message gets the unavailable text. Both are formatted with the item
                        // name.
                        if (validationErrors.get(key).contains("ption")) {
                            resolvedError = String.format(Locale.US, r.getString(R.string.modal_validation_item_missing_option), itemName);
                        } else {
                            resolvedError = String.format(Locale.US, r.getString(R.string.modal_validation_item_unavailable), itemName);
                        }

                        // Replacing the value of an existing key is not a structural change to a
                        // HashMap, so iterating its keySet does not fail here.
                        validationErrors.put(key, resolvedError);
                    }
                }
            }

            // Remove unavailable items from the shopping cart
            for (int i = this.items.size() - 1; i >= 0; i--) {
                // Removes from the back so every saved index still points at its original item.
                // For example, with invalid indexes {1, 3} among 5 items, index 3 is removed
                // first, then index 1.
                if (invalidIndexes.contains(i)) {
                    this.items.remove(i);
                }
            }
        }
    }

    public boolean hasItemErrors() {
        // Delegates to the validation object, checking whether any error key matches ITEM_REGEX.
        return this.validation.hasErrorRegex(ITEM_REGEX);
    }

    public boolean hasData() {
        return this.items.size() > 0;
    }

    public void setAmountChangedListener(SimpleCallback cb) {
        this.amountChanged = cb;
    }

    public String getMenuID() {
        return this.menuId;
    }

    public void setMenuID(String menuId) {
        this.menuId = menuId;
    }

    public String getSpecialInstructions() {
        return specialInstructions;
    }

    /**
     * Sums each item's estimated price, which is its unit price times its quantity.
     */
    public double getEstimatedSubTotal() {
        double estimatedPrice = 0.00;

        for (CNShoppingCartItem item : items) {
            estimatedPrice += item.getEstimatedPrice();
        }

        return estimatedPrice;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return this.orderId;
    }
}
