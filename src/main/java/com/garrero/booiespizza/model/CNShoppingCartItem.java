/*
 * Represents one menu item in the cart: its serving size, selected option values, quantity and
 * instructions, linked to a CNMenuItem. When that item is a CNMenuItemMetaCollection, picking a
 * size swaps in the variant item for that size and drops options the variant does not offer.
 * Prices are derived: unit price is the size price plus every option's price, and line price is
 * unit price times quantity. Required-option checks count selections per parent option id against
 * the menu item's required counts. Quantity changes notify the cart through amountChanged.
 */
package com.garrero.booiespizza.model;

import com.garrero.booiespizza.R;
import com.garrero.booiespizza.util.ResourceUtil;
import com.garrero.booiespizza.util.SimpleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CNShoppingCartItem implements ICNItem {

    private String id;
    private String name;
    private String instructions;
    private int quantity;
    private ArrayList<CNShoppingCartItemOption> options;
    private CNShoppingCartItemSize size;
    private CNMenuItem item;
    private SimpleCallback amountChanged;
    /**
     * Non-null only when the item passed to the constructor is a CNMenuItemMetaCollection.
     * changeItem does not replace it, so it keeps pointing at that original collection.
     */
    private CNMenuItemMetaCollection meta;

    /**
     * Starts with quantity 1 and the first serving size. When serving sizes are null, it uses a
     * zero-price size named after the item.
     */
    public CNShoppingCartItem(CNMenuItem item) {
        this.item = item;
        this.id = item.getId();
        this.name = item.getName();
        this.options = new ArrayList<CNShoppingCartItemOption>();
        if (item.getServingSizes() != null)
            this.size = new CNShoppingCartItemSize(item.getServingSizes()[0]);
        else
            this.size = new CNShoppingCartItemSize(0.0, item.getName(), item.getId());

        this.quantity = 1;
        if (item instanceof CNMenuItemMetaCollection)
            this.meta = (CNMenuItemMetaCollection)item;
    }

    /**
     * Swaps in another menu item and keeps only the options whose parent option id exists in the
     * new item's option map. The size is then reset to the new item's first serving size.
     */
    public void changeItem(CNMenuItem item) {
        this.item = item;
        this.id = item.getId();
        this.name = item.getName();
        int index = 0;
        // Indexes are collected first and removed afterward, back to front, because removing
        // inside the for-each would throw ConcurrentModificationException. The removal uses
        // intValue() so that remove(int), by position, is chosen over remove(Object).
        ArrayList<Integer> toDelete = new ArrayList<>();
        for (CNShoppingCartItemOption option : options) {
            if (item.getOptionMap().get(option.getParentOptionID()) == null)
                toDelete.add(index);
            index++;
        }

        // Remove by index, from the back so earlier indexes stay valid
        for (int i = toDelete.size() - 1; i >= 0; i--)
            this.options.remove(toDelete.get(i).intValue());

        if (item.getServingSizes() != null)
            this.size = new CNShoppingCartItemSize(item.getServingSizes()[0]);
        else
            this.size = new CNShoppingCartItemSize(0.0, item.getName(), item.getId());
    }

    public CNMenuItem getItem() {
        return this.item;
    }

    public void setItem(CNMenuItem item) {
        this.item = item;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getInstructions() {
        return this.instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getQuantity() {
        return this.quantity;
    }

    @Override
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        if (this.amountChanged != null) this.amountChanged.call();
    }

    @Override
    public CNShoppingCartItemSize getSize() {
        return this.size;
    }

    public void setSize(CNMenuItemServingSize size) {
        // changeItem resets the size, so the size assignment must come after it. Otherwise the
        // chosen size would be replaced by the variant's first one.
        if (meta != null) changeItem(meta.getItem(size.getId()));

        this.size = new CNShoppingCartItemSize(size);
    }

    @Override
    public CNShoppingCartItemOption[] getOptions() {
        return this.options.toArray(new CNShoppingCartItemOption[this.options.size()]);
    }

    @Override
    public HashMap<String, ArrayList<ICNOption>> getRequiredOptions() {
        // Groups required selections by parent option id. Each list keeps the order the options
        // were added.
        HashMap<String, ArrayList<ICNOption>> reqOptions = new HashMap<String, ArrayList<ICNOption>>();

        for (CNShoppingCartItemOption option : this.options) {
            if (option.isRequired()) {
                ArrayList<ICNOption> optionList = reqOptions.get(option.getParentOptionID());

                if (optionList == null) {
                    optionList = new ArrayList<ICNOption>();
                    reqOptions.put(option.getParentOptionID(), optionList);
                }

                optionList.add(option);
            }
        }

        return reqOptions;
    }

    @Override
    public HashMap<String, ArrayList<ICNOption>> getNotRequiredOptions() {
        // Same grouping as getRequiredOptions, for selections that are not required.
        HashMap<String, ArrayList<ICNOption>> optOptions = new HashMap<String, ArrayList<ICNOption>>();

        for (CNShoppingCartItemOption option : this.options) {
            if (!option.isRequired()) {
                ArrayList<ICNOption> optionList = optOptions.get(option.getParentOptionID());

                if (optionList == null) {
                    optionList = new ArrayList<ICNOption>();
                    optOptions.put(option.getParentOptionID(), optionList);
                }

                optionList.add(option);
            }
        }

        return optOptions;
    }

    /**
     * Appends the selected values under the given option to existingVals and returns that same
     * list. A null argument starts a new list.
     */
    public ArrayList<CNMenuItemOptionValue> getSelectedOptionFor(CNMenuItemOption option, ArrayList<CNMenuItemOptionValue> existingVals) {
        if (existingVals == null) {
            existingVals = new ArrayList<CNMenuItemOptionValue>();
        }

        for (CNShoppingCartItemOption opt : this.options) {
            if (opt.getParentOptionID().equals(option.getId())) {
                existingVals.add(opt.getValue());
            }
        }

        return existingVals;
    }

    /**
     * A value already selected, matched by option value id, is not added again, so duplicates
     * never appear.
     */
    public void addOption(CNMenuItemOptionValue value, CNMenuItemOption parent) {
        CNShoppingCartItemOption existing = null;
        for (CNShoppingCartItemOption opt : this.options) {
            if (opt.getOptionValueID().equals(value.getId())) {
                existing = opt;
                break;
            }
        }

        if (existing == null) {
            this.options.add(new CNShoppingCartItemOption(value, parent));
        }
    }

    public void removeOption(CNMenuItemOptionValue value) {
        if (this.options.size() == 0) {
            return;
        }

        // Searches from the back and removes only the last matching entry.
        for (int i = this.options.size() - 1; i >= 0; i--) {
            if (this.options.get(i).getOptionValueID().equals(value.getId())) {
                this.options.remove(i);
                return;
            }
        }
    }

    public void removeAllOptionsFor(CNMenuItemOption option) {
        if (this.options.size() == 0)
            return;

        // Removes every selection under this option. Going back to front keeps removal from
        // skipping the next element.
        for (int i = this.options.size() - 1; i >= 0; i--) {
            if (this.options.get(i).getParentOptionID().equals(option.getId())) {
                this.options.remove(i);
            }
        }
    }

    /**
     * Example: a size price of 10.00, options of 1.50 and 0.50, and quantity 2 give a unit price
     * of 12.00 and a price of 24.00.
     */
    public double getPrice() {
        return getUnitPrice() * quantity;
    }

    public double getUnitPrice() {
        double price = 0.00;

        CNShoppingCartItemSize size = getSize();
        if (size != null)
            price += size.getPrice();

        for (CNShoppingCartItemOption option : getOptions()) {
            price += option.getPrice();
        }

        return price;
    }

    @Override
    public boolean needsToShowSize() {
        // The size choice is shown only when there is more than one serving size.
        return item.getServingSizes() != null && item.getServingSizes().length > 1;
    }

    /**
     * Returns false as soon as any required option has fewer selections than its required count.
     * Selecting more than the count still passes.
     */
    public boolean hasAllRequiredOptions() {
        if (this.item.hasRequiredOptions()) {
            for (String requiredID : this.item.getRequiredOptionIDs()) {
                int requiredAmount = this.item.getRequiredCountForID(requiredID);

                int amountFound = 0;
                for (CNShoppingCartItemOption option : this.options) {
                    if (option.getParentOptionID().equals(requiredID)) {
                        amountFound++;
                    }
                }

                if (amountFound < requiredAmount)
                    return false;
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Builds one formatted message, with the required count and option name, for each required
     * option whose selections never reach the required count. For example, needing 2 toppings with
     * only 1 chosen adds a message for that option.
     */
    public String[] getMissingReqOptionTitles() {
        ArrayList<String> missingOptions = new ArrayList<String>();
        String mString = ResourceUtil.getString(R.string.menu_item_missing_item);
        for (String requiredID : this.item.getRequiredOptionIDs()) {
            int requiredAmount = this.item.getRequiredCountForID(requiredID);

            int amountFound = 0;
            boolean hasOption = false;
            for (CNShoppingCartItemOption option : this.options) {
                if (option.getParentOptionID().equals(requiredID)) {
                    amountFound++;
                    if (amountFound == requiredAmount) {
                        hasOption = true;
                        break;
                    }
                }
            }

            if (!hasOption) {
                missingOptions.add(String.format(Locale.US, mString, this.item.getRequiredCountForID(requiredID), this.item.getOptionName(requiredID)));
            }
        }

        return missingOptions.toArray(new String[missingOptions.size()]);

    }

    public void setAmountChangedListener(SimpleCallback cb) {
        this.amountChanged = cb;
    }

    public ArrayList<CNShoppingCartItemOption> getOptionsWithParentId(String id) {
        ArrayList<CNShoppingCartItemOption> options = new ArrayList<CNShoppingCartItemOption>();

        for (CNShoppingCartItemOption option : this.options) {
            if (option.getParentOptionID().equals(id))
                options.add(option);
        }

        return options;
    }

    /**
     * The estimate is the same as getPrice: unit price times quantity.
     */
    public double getEstimatedPrice() {
        return this.getPrice();
    }

}
