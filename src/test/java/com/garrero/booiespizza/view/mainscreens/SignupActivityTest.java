package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.controller.app.AppCredentialsController;
import com.garrero.booiespizza.view.extension.CNEditText;

import org.junit.Test;

public class SignupActivityTest extends ApiTestCase {

    @Test
    public void signsUpFromTheLoginScreenWithTheServersErrorsOnTheirFields() {
        // An account for this email exists beforehand, so the second attempt gets the server's
        // duplicate error.
        signUp("used@example.com");
        AppCredentialsController.getInstance().logout();
        selectRestaurant(0);
        LoginActivity login = startScreen(LoginActivity.class);
        login.findViewById(R.id.login_signup).performClick();
        SignupActivity signup = nextScreen(login, SignupActivity.class);
        CNEditText email = (CNEditText) signup.findViewById(R.id.signup_email);
        CNEditText password = (CNEditText) signup.findViewById(R.id.signup_password);
        ((TextView) signup.findViewById(R.id.signup_first_name)).setText("Pat");
        ((TextView) signup.findViewById(R.id.signup_last_name)).setText("Booie");
        // A malformed email is caught on the screen: only idle() is waited for, with no signing-up
        // dialog.
        email.setText("pat.example.com");
        // The short password is left in place so the server reports it too.
        password.setText("abc");
        signup.findViewById(R.id.login_signup_wrapper).performClick();
        idle();
        assertEquals(signup.getString(R.string.error_invalid_email), email.getErrorTextModule().getErrorMessage());

        email.setText("used@example.com");
        signup.findViewById(R.id.login_signup_wrapper).performClick();
        whileShown(signup, "SIGING_UP");
        // Each server message lands on its own field as sent, and an error modal with the
        // signup_error tag shows.
        assertEquals("An account already exists for this email address", email.getErrorTextModule().getErrorMessage());
        assertEquals("Your password must be at least 6 characters long", password.getErrorTextModule().getErrorMessage());
        assertNotNull(signup.getSupportFragmentManager().findFragmentByTag(signup.getString(R.string.signup_error)));
        assertFalse(AppCredentialsController.getInstance().isLoggedIn());

        email.setText("pat@example.com");
        password.setText("secret1");
        signup.findViewById(R.id.login_signup_wrapper).performClick();
        whileShown(signup, "SIGING_UP");
        assertTrue(signup.isFinishing());
        // The login screen finishes on resume once the user is logged in.
        resume(login);
        assertTrue(login.isFinishing());
        assertEquals("pat@example.com", AppCredentialsController.getInstance().getUsername());
        assertTrue(AppCredentialsController.getInstance().isLoggedIn());
    }
}
