package com.garrero.booiespizza.controller.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrero.api.GarreroApiServer;
import com.garrero.booiespizza.ApiTestCase;
import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.model.CNIdData;
import com.garrero.booiespizza.model.CNUpdateTransport;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.model.CNUserCard;
import com.garrero.booiespizza.model.CNUserPhone;
import com.garrero.booiespizza.model.ForgotPassword;
import com.garrero.booiespizza.util.FailureReason;

import org.junit.Test;

public class AppCredentialsControllerTest extends ApiTestCase {

    @Test
    public void signUpLoginLogBackInFromDiskAndLogout() {
        AppCredentialsController creds = AppCredentialsController.getInstance();
        // The controller is a singleton. Resetting it keeps fields left by another test out of
        // this sign-up.
        creds.reset();
        // With no "@" the server refuses the address, and only the username field carries an
        // error.
        creds.setEmail("pat.example.com");
        creds.setPassword("secret1");
        creds.setFirstName("Pat");
        creds.setLastName("Booie");
        Result result = new Result();
        creds.createUser(result);
        assertEquals(FailureReason.SERVER_SIDE_VALIDATION_ERROR, await(result).failure);
        assertTrue(creds.getUsernameError().length() > 0);
        assertEquals("", creds.getPasswordError());
        assertFalse(creds.isLoggedIn());

        signUp("pat@example.com");
        assertTrue(creds.isLoggedIn());
        creds.logout();
        assertFalse(creds.isLoggedIn());

        // A wrong password is a validation failure flagged on the password field, not a network
        // failure.
        assertEquals(FailureReason.SERVER_SIDE_VALIDATION_ERROR, login("pat@example.com", "wrong12").failure);
        assertTrue(creds.hasPasswordError());
        assertFalse(creds.isLoggedIn());
        assertTrue(login("pat@example.com", "secret1").success);
        assertTrue(creds.isLoggedIn());
        assertEquals("Pat", creds.getUser().getFirstName());

        // the splash screen logs the stored user back in
        logBackIn();
        assertEquals("pat@example.com", AppCredentialsController.getInstance().getUsername());

        AppCredentialsController.getInstance().logout();
        restartControllers();
        CNUser user = AppCredentialsController.getInstance().getUser();
        // After logout and a restart, the stored user either won't load or isn't logged in.
        assertFalse(user.loadFromDisk() && user.isLoggedIn());
    }

    private static Result login(String email, String password) {
        AppCredentialsController creds = AppCredentialsController.getInstance();
        creds.setEmail(email);
        creds.setPassword(password);
        Result result = new Result();
        creds.login(result);
        return await(result);
    }

    @Test
    public void addressPhoneAndCardAreCreatedUpdatedAndDeleted() {
        signUp("pat@example.com");
        CNUser user = AppCredentialsController.getInstance().getUser();

        // The zip has only four digits, so the zip is the one field refused.
        CNUserAddress address = new CNUserAddress("1520 N Milwaukee Ave, Chicago, IL 6062, USA");
        assertEquals("zip", refused(address));
        address.setZip("60622");
        // The first save creates the address. The second save must update the same id; saved()
        // checks this.
        address.setAddressLine2("");
        saved(address);
        address.setAddressLine2("Apt 2");
        saved(address);

        CNUserPhone phone = new CNUserPhone();
        // The number is two digits short.
        phone.setPhoneNumber("312-555-01");
        assertEquals("number", refused(phone));
        phone.setPhoneNumber("312-555-0199");
        saved(phone);
        phone.setPhoneNumber("773-555-0100");
        saved(phone);

        CNUserCard card = new CNUserCard();
        card.setCardHolderName("Pat Booie");
        // This number differs from the accepted one only in its last digit.
        card.setCardNumber("4111111111111112");
        card.setExpirationDate("12/30");
        card.setSecurityCode("123");
        card.setZip("60622");
        card.setAddressLine1("1520 N Milwaukee Ave, Unit 2");
        assertEquals("number", refused(card));
        card.setCardNumber("4111111111111111");
        saved(card);
        card.setExpirationDate("11/31");
        saved(card);

        // Logging in again reloads the user from the server, so these checks see what was stored
        // rather than the local objects.
        assertTrue(login("pat@example.com", "secret1").success);
        assertEquals("Apt 2", user.getAddresses()[0].getStreetAddress2());
        // Only digits are compared, so any formatting the server adds to the number doesn't
        // matter.
        assertEquals("7735550100", user.getPhoneNumbers()[0].getPhoneNumber().replaceAll("\\D", ""));
        assertEquals("11/31", user.getCards()[0].getExpirationDate());
        assertEquals("1520 N Milwaukee Ave, Unit 2", user.getCards()[0].getStreetAddress1());

        for (CNIdData data : new CNIdData[] { address, phone, card }) {
            data.setIsDelete(true);
            saved(data);
        }
        // This login reloads the lists after the deletes. Its result isn't checked.
        login("pat@example.com", "secret1");
        assertEquals(0, user.getAddresses().length + user.getPhoneNumbers().length + user.getCards().length);
    }

    private static Result update(CNUpdateTransport transport) {
        Result result = new Result();
        GarreroConnectionController.getInstance().updateCNIdData(transport, result);
        return await(result);
    }

    /** @return the field the server refused */
    private static String refused(CNIdData data) {
        CNUpdateTransport transport = new CNUpdateTransport(AppCredentialsController.getInstance().getUser(), data);
        assertEquals(FailureReason.SERVER_SIDE_VALIDATION_ERROR, update(transport).failure);
        // With exactly one error, its key is the field that was refused.
        assertEquals(1, transport.getErrors().size());
        return transport.getErrors().keySet().iterator().next();
    }

    private static void saved(CNIdData data) {
        // The id before saving is NEW_DATA on a create. On an update it must stay the same id, and
        // it must be positive afterwards.
        int id = data.getCnID();
        assertTrue(update(new CNUpdateTransport(AppCredentialsController.getInstance().getUser(), data)).success);
        assertTrue(data.getCnID() > 0 && (id == CNUser.NEW_DATA || id == data.getCnID()));
    }

    @Test
    public void forgotPasswordThenResetWithTheCode() {
        signUp("pat@example.com");
        AppCredentialsController creds = AppCredentialsController.getInstance();
        creds.logout();
        Result result = new Result();
        creds.forgotPassword("pat@example.com", result);
        succeeds(result);
        // The first six-digit run in the mail is the code. If there is none, the whole mail is
        // left and the reset fails.
        String code = GarreroApiServer.mailbox("pat@example.com").replaceAll("(?s).*?(\\d{6}).*", "$1");

        // A leading "x" makes the code wrong, which the controller reports as a verify error.
        assertEquals(FailureReason.SERVER_SIDE_VALIDATION_ERROR, reset("x" + code).failure);
        assertTrue(creds.hasVerifyError());
        assertTrue(reset(code).success);
        assertTrue(login("pat@example.com", "newpass1").success);
    }

    private static Result reset(String code) {
        ForgotPassword forgotPassword = new ForgotPassword();
        forgotPassword.setEmail("pat@example.com");
        forgotPassword.setPasswordCode(code);
        forgotPassword.setNewPassword("newpass1");
        forgotPassword.setConfirmPassword("newpass1");
        AppCredentialsController creds = AppCredentialsController.getInstance();
        creds.prepareForResetPassword(forgotPassword);
        Result result = new Result();
        creds.resetPassword(result);
        await(result);
        // The reset data is released only after the answer arrives.
        creds.releaseForgotPassword();
        return result;
    }
}
