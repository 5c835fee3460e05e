package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.model.CNUserAddress;

import org.junit.Test;

public class AddressBookActivityTest extends ApiTestCase {

    @Test
    public void addressesAreAddedThroughAutocompleteEditedListedAndDeleted() {
        signUp("pat@example.com");
        AddressBookActivity book = startScreen(AddressBookActivity.class);
        // A four-digit zip makes the address modal mark its zip field.
        Dialog modal = autocomplete(book, "1520 N Milwaukee Ave, Chicago, IL 6062, USA");
        confirm(modal);
        // Waits for the server's answer before checking the field.
        answered(book);
        assertTrue(showsError((TextView) modal.findViewById(R.id.ma_zip)));
        // Button 0 dismisses the modal without saving.
        tapModalButton(modal, 0);
        confirm(autocomplete(book, "1520 N Milwaukee Ave, Chicago, IL 60622, USA"));
        answered(book);
        // The title joins both address lines with a space, so an empty second line leaves a
        // trailing space.
        assertEquals("1520 N Milwaukee Ave ", line(book, R.id.ab_item_title));
        assertEquals("Chicago, IL 60622", line(book, R.id.ab_item_subtitle));

        // Edit mode: tapping a row now opens its modal for editing, not selecting.
        book.findViewById(R.id.base_right_button).performClick();
        items(book).getChildAt(0).performClick();
        modal = shownModal(book, AddressBookActivity.ADD_ADDRESS);
        type((TextView) modal.findViewById(R.id.ma_address_line2), "Apt 2");
        confirm(modal);
        answered(book);
        assertEquals("1520 N Milwaukee Ave Apt 2", line(book, R.id.ab_item_title));

        // the next start lists the address from the server, also in the map's address picker
        logBackIn();
        selectRestaurant(0);
        MapActivity map = startScreen(MapActivity.class);
        map.findViewById(R.id.map_address_title_closed).performClick();
        ListView picker = (ListView) map.findViewById(R.id.map_address_picker_list);
        assertEquals("1520 N Milwaukee Ave", ((TextView) picker.getAdapter().getView(1, null, picker)
                .findViewById(R.id.map_address_selection_line1)).getText().toString());
        book = startScreen(AddressBookActivity.class);
        assertEquals("1520 N Milwaukee Ave Apt 2", line(book, R.id.ab_item_title));

        // in edit mode the address's delete mark deletes it there
        book.findViewById(R.id.base_right_button).performClick();
        items(book).getChildAt(0).findViewById(R.id.ac_item_edit_group).performClick();
        answered(book);
        // Deleting empties the list here, and logging back in shows the server holds none either.
        assertEquals(0, items(book).getChildCount());
        logBackIn();
        assertEquals(0, AppCredentialsController.getInstance().getUser().getAddresses().length);
    }

    @Test
    public void theTappedAddressIsTheOneForOrdersAndDeletingItSelectsTheOneBefore() {
        signUp("pat@example.com");
        // Saved in this order; after login the first is the selected one.
        for (String address : new String[] {"1520 N Milwaukee Ave, Chicago, IL 60622, USA", "1000 W Randolph St, Chicago, IL 60607, USA"}) {
            save(new CNUserAddress(address));
        }
        logBackIn();
        AddressBookActivity book = startScreen(AddressBookActivity.class);
        CNUser user = AppCredentialsController.getInstance().getUser();
        assertEquals("1520 N Milwaukee Ave", user.getSelectedAddress().getStreetAddress1());
        items(book).getChildAt(1).performClick();
        assertEquals("1000 W Randolph St", user.getSelectedAddress().getStreetAddress1());
        book.findViewById(R.id.base_right_button).performClick();
        items(book).getChildAt(1).findViewById(R.id.ac_item_edit_group).performClick();
        answered(book);
        // Deleting the selected second address selects the one before it.
        assertEquals("1520 N Milwaukee Ave", user.getSelectedAddress().getStreetAddress1());
    }

    /** Taps ADD, types the address into the autocomplete screen and hands it back: the address modal opens. */
    private static Dialog autocomplete(AddressBookActivity book, String address) {
        book.findViewById(R.id.ac_add_button_wrapper).performClick();
        AddressAutocompleteActivity search = nextScreen(book, AddressAutocompleteActivity.class);
        TextView field = (TextView) search.findViewById(R.id.place_autocomplete_search_input);
        type(field, address);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Going back hands the typed address to the book, which opens the modal.
        back(book, search);
        return shownModal(book, AddressBookActivity.ADD_ADDRESS);
    }

    private static ViewGroup items(AddressBookActivity book) {
        return (ViewGroup) book.findViewById(R.id.ac_items);
    }

    private static String line(AddressBookActivity book, int id) {
        return ((TextView) items(book).getChildAt(0).findViewById(id)).getText().toString();
    }
}
