package com.garrero.booiespizza.model;

/**
 * A size choice that has a name and a price.
 */
public interface ICNSize {
    String getName();
     double getPrice();
}
