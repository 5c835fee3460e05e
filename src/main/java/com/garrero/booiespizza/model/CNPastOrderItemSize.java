/*
 * Holds one size of an item from a past order, read by Gson, with its name, price and the option
 * groups chosen for it. Both option getters walk every group and copy the group's category onto
 * each of its selections before returning them, so calling either getter changes the selection
 * objects themselves.
 */
package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

// The options are grouped by their category from which they were chosen.
public class CNPastOrderItemSize implements ICNSize {
    @SerializedName("name")
    private String name;

    @SerializedName("price")
    private double price;

    @SerializedName("options")
    private CNPastOrderItemSizeOption[] options;

    public String getName() {
        return this.name;
    }

    public double getPrice() {
        return this.price;
    }

    public CNPastOrderItemSizeOption[] getOptions() {
        return this.options;
    }

    /**
     * Keys are each group's position as a string, not its category name; for example, two groups
     * give the keys "0" and "1".
     */
    public HashMap<String, ArrayList<ICNOption>> getCategorizedOptions() {
        HashMap<String, ArrayList<ICNOption>> categorizedOptions = new HashMap<>();
        int counter = 0;
        for (CNPastOrderItemSizeOption option : this.options) {
            ArrayList<ICNOption> items = new ArrayList<>();
            for (CNPastOrderItemSizeOptionSelection selection : option.getSelection()) {
                selection.setCategory(option.getCategory());
                items.add(selection);
            }
            categorizedOptions.put(String.valueOf(counter++), items);
        }
        return categorizedOptions;
    }

    public ICNOption[] getAllOptions() {
        ArrayList<ICNOption> options = new ArrayList<>();
        for (CNPastOrderItemSizeOption categorizedOption : this.options) {
            for(CNPastOrderItemSizeOptionSelection selection : categorizedOption.getSelection()) {
                selection.setCategory(categorizedOption.getCategory());
                options.add(selection);
            }
        }
        // The result lists selections group by group, keeping their order within each group.
        return options.toArray(new ICNOption[options.size()]);
    }
}
