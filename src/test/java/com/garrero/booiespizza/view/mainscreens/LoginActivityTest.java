package com.garrero.booiespizza.view.mainscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.R;
import com.garrero.booiespizza.config.ConfigKeys;
import com.garrero.booiespizza.controller.GarreRoApplication;
import com.garrero.booiespizza.controller.app.AppCredentialsController;

import org.junit.Test;

public class LoginActivityTest extends ApiTestCase {

    @Test
    public void logsInFromTheHubAndBackInAtTheNextStart() {
        signUp("pat@example.com");
        // Logging out after sign-up makes the hub offer the login entry, while the account stays
        // on the server for the password tries below.
        AppCredentialsController.getInstance().logout();
        placeDevice(41.8850, -87.6540);
        MobileHubActivity hub = nextScreen(startScreen(SplashScreenActivity.class), MobileHubActivity.class);
        sidebarEntry(hub, R.string.sidebar_login).performClick();
        LoginActivity login = nextScreen(hub, LoginActivity.class);

        View emailLogin = login.findViewById(R.id.login_garrero_wrapper);
        emailLogin.performClick(); // shows the email and password fields
        settle();
        TextView password = (TextView) login.findViewById(R.id.password);
        ((TextView) login.findViewById(R.id.email)).setText("pat@example.com");
        // With the password still empty, the tap only marks the password field.
        emailLogin.performClick();
        assertTrue(showsError(password));
        password.setText("wrong12");
        emailLogin.performClick();
        // A wrong password comes back from the server as an error on the password field, and the
        // screen stays open.
        whileShown(login, "LOGIN_ATTEMPT");
        assertTrue(showsError(password));
        assertFalse(login.isFinishing());

        password.setText("secret1");
        emailLogin.performClick();
        whileShown(login, "LOGIN_ATTEMPT");
        assertTrue(login.isFinishing());
        resume(hub);
        assertNotNull(sidebarEntry(hub, R.string.sidebar_logout));

        // Only the stored credentials survive the restart, so the hub shows logout only if they
        // log in again at start.
        restartControllers();
        hub = nextScreen(startScreen(SplashScreenActivity.class), MobileHubActivity.class);
        assertNotNull(sidebarEntry(hub, R.string.sidebar_logout));
        assertEquals("pat@example.com", AppCredentialsController.getInstance().getUsername());

        // a user the server no longer knows starts logged out
        GarreroApiServer.reset();
        restartControllers();
        hub = nextScreen(startScreen(SplashScreenActivity.class), MobileHubActivity.class);
        assertNotNull(sidebarEntry(hub, R.string.sidebar_login));
    }

    @Test
    public void facebookAndGoogleRefuseToSignIn() {
        selectRestaurant(0);
        LoginActivity login = startScreen(LoginActivity.class);
        login.findViewById(R.id.login_facebook_wrapper).performClick();
        idle();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(login.getString(R.string.modal_fb_fail_title)));

        // The Google button is tried only with this setting on, and the screen is started again
        // after the setting is changed.
        GarreRoApplication.getConfig().setProperty(ConfigKeys.GOOGLE_PLUS, "true");
        login = startScreen(LoginActivity.class);
        login.findViewById(R.id.login_google_wrapper).performClick();
        whileShown(login, "LOGIN_ATTEMPT");
        assertFalse(login.isFinishing());
        assertFalse(AppCredentialsController.getInstance().isLoggedIn());
        // the screen takes the next button
        login.findViewById(R.id.login_facebook_wrapper).performClick();
        idle();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag(login.getString(R.string.modal_fb_fail_title)));
    }
}
