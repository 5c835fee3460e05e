package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;

import org.junit.Test;

public class PhoneBookActivityTest extends ApiTestCase {

    @Test
    public void phonesAreAddedEditedListedAndDeleted() {
        // Signing up leaves a logged-in user, whose phone numbers the book lists and edits.
        signUp("pat@example.com");
        PhoneBookActivity book = startScreen(PhoneBookActivity.class);
        book.findViewById(R.id.ac_add_button_wrapper).performClick();
        Dialog modal = shownModal(book, PhoneBookActivity.ADD_PHONE_NUMBER);
        TextView field = (TextView) ((ViewGroup) modal.findViewById(R.id.modal_content)).getChildAt(0);
        // Only eight digits, so the form must refuse it, mark the field and leave the modal open.
        type(field, "312-555-01");
        confirm(modal);
        answered(book);
        assertTrue(showsError(field));
        // The field still holds the refused number, so it is cleared before the valid one is
        // typed.
        field.setText("");
        type(field, "312-555-0199");
        confirm(modal);
        answered(book);
        // The modal's tag is gone only once a valid number is saved.
        assertNull(book.getSupportFragmentManager().findFragmentByTag(PhoneBookActivity.ADD_PHONE_NUMBER));
        // The ten digits come back listed as "(312) 555-0199".
        assertEquals("(312) 555-0199", number(book));

        // Edit mode: tapping a row reopens the same add modal for that number.
        book.findViewById(R.id.base_right_button).performClick();
        items(book).getChildAt(0).performClick();
        modal = shownModal(book, PhoneBookActivity.ADD_PHONE_NUMBER);
        field = (TextView) ((ViewGroup) modal.findViewById(R.id.modal_content)).getChildAt(0);
        field.setText("");
        type(field, "773-555-0100");
        confirm(modal);
        answered(book);
        assertEquals("(773) 555-0100", number(book));

        // the next start lists the number from the server; in edit mode its delete mark deletes it there
        logBackIn();
        book = startScreen(PhoneBookActivity.class);
        assertEquals("(773) 555-0100", number(book));
        book.findViewById(R.id.base_right_button).performClick();
        items(book).getChildAt(0).findViewById(R.id.ac_item_edit_group).performClick();
        answered(book);
        assertEquals(0, items(book).getChildCount());
        logBackIn();
        // Logging back in reloads the user, so an empty list shows the delete reached the server.
        assertEquals(0, AppCredentialsController.getInstance().getUser().getPhoneNumbers().length);
    }

    private static ViewGroup items(PhoneBookActivity book) {
        return (ViewGroup) book.findViewById(R.id.ac_items);
    }

    private static String number(PhoneBookActivity book) {
        return ((TextView) items(book).getChildAt(0).findViewById(R.id.ab_item_title)).getText().toString();
    }
}
