package com.garrero.booiespizza.model;

/**
 * The serving size chosen for a cart item.
 */
public class CNShoppingCartItemSize implements ICNSize {

    private double price;
    private String name;
    // The very id object of the serving size: the size pickers compare it with ==
    private String id;

    public CNShoppingCartItemSize(CNMenuItemServingSize size) {
        // Keeps the serving size's own id object, not an equal copy, so the pickers' ==
        // comparisons still match. The description becomes the name.
        this(size.getPrice(), size.getDescription(), size.getId());
    }

    public CNShoppingCartItemSize(double price, String name, String id) {
        this.price = price;
        this.name = name;
        this.id = id;
    }

    public double getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
