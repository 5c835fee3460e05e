package com.garrero.booiespizza.model;

/**
 * A modifier chosen for a cart item: the value and the menu option it was picked from.
 */
public class CNShoppingCartItemOption implements ICNOption {

    private CNMenuItemOptionValue value;
    private CNMenuItemOption parent;
    /**
     * A new option starts active.
     */
    private boolean active = true;

    public CNShoppingCartItemOption(CNMenuItemOptionValue value, CNMenuItemOption parent) {
        this.value = value;
        this.parent = parent;
    }

    public CNMenuItemOptionValue getValue() {
        return value;
    }

    /**
     * Value and parent must be non-null; these getters dereference them unchecked.
     */
    public String getParentOptionID() {
        return parent.getId();
    }

    public String getOptionValueID() {
        return value.getId();
    }

    /**
     * Required when the parent option needs at least one pick, e.g. a minimum quantity of 1 is
     * required, 0 is optional.
     */
    public boolean isRequired() {
        return parent.getMinQty() > 0;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCategory() {
        return parent.getCategory();
    }

    public String getName() {
        return value.getName();
    }

    public String getDescription() {
        return value.getDescription();
    }

    /**
     * The chosen value's own price; the parent option adds nothing to it.
     */
    public double getPrice() {
        return value.getPrice();
    }
}
