// Stand-in for Google Play services' Places AutocompleteFilter: which kind of place autocomplete offers.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    public static final int TYPE_FILTER_ADDRESS = 2;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public static final class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
