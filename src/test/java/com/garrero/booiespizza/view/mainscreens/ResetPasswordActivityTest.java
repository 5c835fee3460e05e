package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;

import org.junit.Test;

public class ResetPasswordActivityTest extends ApiTestCase {

    @Test
    public void setsANewPasswordWithTheMailedCode() {
        signUp("pat@example.com");
        AppCredentialsController.getInstance().logout();
        selectRestaurant(0);
        LoginActivity login = startScreen(LoginActivity.class);
        login.findViewById(R.id.login_forgot_password).performClick();
        ResetPasswordActivity reset = nextScreen(login, ResetPasswordActivity.class);

        fill(reset, R.id.reset_email, "nobody@example.com");
        reset.findViewById(R.id.reset_send_wrapper).performClick();
        // An unknown email gets the no-user message and marks the email field.
        assertEquals(reset.getString(R.string.modal_fp_no_user), message(reset));
        assertTrue(showsError((TextView) reset.findViewById(R.id.reset_email)));
        fill(reset, R.id.reset_email, "pat@example.com");
        reset.findViewById(R.id.reset_send_wrapper).performClick();
        assertEquals(reset.getString(R.string.modal_fp_success, "pat@example.com"), message(reset));
        // The code is the first run of six digits in the mail; (?s) lets .* cross line breaks.
        // With no such run the whole mail is kept.
        String code = GarreroApiServer.mailbox("pat@example.com").replaceAll("(?s).*?(\\d{6}).*", "$1");

        fill(reset, R.id.reset_password1, "newpass1");
        fill(reset, R.id.reset_password2, "newpass1");
        // The "x" prefix makes the key wrong, so the key field must be marked.
        fill(reset, R.id.reset_key, "x" + code);
        reset.findViewById(R.id.reset_wrapper).performClick();
        // The error message is dismissed without checking its text.
        message(reset);
        assertTrue(showsError((TextView) reset.findViewById(R.id.reset_key)));
        fill(reset, R.id.reset_key, code);
        reset.findViewById(R.id.reset_wrapper).performClick();
        assertEquals(reset.getString(R.string.modal_fp_reset_success), message(reset));
        assertTrue(reset.isFinishing());

        // The login screen stayed under the reset screen and must take the new password.
        resume(login);
        logIn(login, "newpass1");
        assertTrue(login.isFinishing());
    }

    private static void fill(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** Waits for the screen's message, reads it and taps OK. */
    private static String message(ResetPasswordActivity reset) {
        // Waits out both progress dialogs, sending the mail and resetting, before the result
        // modal.
        whileShown(reset, "FORGOT PASSWORD");
        whileShown(reset, "RESETING PASSWORD");
        Dialog modal = shownModal(reset, R.string.modal_fp_title);
        String text = ((TextView) ((ViewGroup) modal.findViewById(R.id.modal_content)).getChildAt(0)).getText().toString();
        confirm(modal);
        return text;
    }
}
