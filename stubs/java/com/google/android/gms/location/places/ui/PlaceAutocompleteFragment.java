// Stand-in for Google Play services' PlaceAutocompleteFragment: a search field whose typed address, once
// entered (the IME action), is reported as the selected Place. Its field has the library's id
// place_autocomplete_search_input, which the app's resources declare.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public class PlaceAutocompleteFragment extends Fragment {
    private EditText searchInput;
    private CharSequence hint;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchInput = new EditText(getActivity());
        searchInput.setId(getResources().getIdentifier("place_autocomplete_search_input", "id", getActivity().getPackageName()));
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setHint(hint);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                String address = view.getText().toString().trim();
                // Blank input or no listener reports nothing, and onError is never called here;
                // Play services reports errors through it.
                if (address.length() == 0 || listener == null) {
                    return false;
                }
                listener.onPlaceSelected(new Place(address));
                return true;
            }
        });
        // The layout's fragment id goes to the root view, so the field sits in a frame of its own.
        FrameLayout root = new FrameLayout(getActivity());
        root.addView(searchInput);
        return root;
    }

    /** Every entry here is typed as an address, so the address filter lets it through. */
    public void setFilter(AutocompleteFilter filter) {
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (searchInput != null) {
            searchInput.setHint(hint);
        }
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}
