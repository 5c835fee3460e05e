package com.garrero.booiespizza.model;

/**
 * An option that can be switched on or off and has a category, name, price and required flag.
 */
public interface ICNOption {
    void setActive( boolean active );
    boolean isActive();
    boolean isRequired();
    String getCategory();
    String getName();
    double getPrice();
}
