/*
 * Describes an orderable item: name, id, instructions, a settable quantity, a size, and its
 * options both as an array and as required and not-required lists grouped under string keys. It
 * also says whether the size needs to be shown.
 */
package com.garrero.booiespizza.model;

import java.util.ArrayList;
import java.util.HashMap;

public interface ICNItem {
    String getInstructions();

    String getName();

    String getId();

    int getQuantity();

    void setQuantity( int quantity );

    HashMap<String, ArrayList<ICNOption>> getRequiredOptions();

    HashMap<String, ArrayList<ICNOption>> getNotRequiredOptions();

    ICNSize getSize();

    ICNOption[] getOptions();

    boolean needsToShowSize();
}
