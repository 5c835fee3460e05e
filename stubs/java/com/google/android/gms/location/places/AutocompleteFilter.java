// Stand-in for Google Play services' Places AutocompleteFilter: which kind of place autocomplete offers
// (the autocomplete stand-in takes every entry as an address).
package com.google.android.gms.location.places;

public class AutocompleteFilter {
    public static final int TYPE_FILTER_ADDRESS = 2;

    public static final class Builder {
        /**
         * The type is dropped, unlike Play services, which filters by it.
         */
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
