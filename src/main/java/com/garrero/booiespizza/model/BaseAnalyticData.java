package com.garrero.booiespizza.model;

/**
 * An analytics event: category, action, an optional label and a value.
 */
public class BaseAnalyticData {

    private String category;
    private String action;
    private String label;
    private long value;

    /**
     * Stores the values as given; label may be null and nothing is checked.
     */
    public BaseAnalyticData(String category, String action, String label, long value) {
        this.category = category;
        this.action = action;
        this.label = label;
        this.value = value;
    }
}
