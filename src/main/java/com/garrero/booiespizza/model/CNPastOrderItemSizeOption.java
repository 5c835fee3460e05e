/*
 * One option group of a past order's item size, holding the category name and the selections made
 * in it, both filled by Gson.
 */
package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

public class CNPastOrderItemSizeOption {
    @SerializedName("category")
    private String category;

    @SerializedName("selection")
    private CNPastOrderItemSizeOptionSelection[] selection;

    public String getCategory() {
        return this.category;
    }

    public CNPastOrderItemSizeOptionSelection[] getSelection() {
        return this.selection;
    }
}
