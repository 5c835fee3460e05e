package com.garrero.booiespizza.controller.app;

import com.garrero.booiespizza.controller.network.GarreroConnectionController;
import com.garrero.booiespizza.model.CNLoginCredentials;
import com.garrero.booiespizza.model.CNUser;
import com.garrero.booiespizza.model.CNUserAddress;
import com.garrero.booiespizza.model.ForgotPassword;
import com.garrero.booiespizza.util.FailureReason;
import com.garrero.booiespizza.util.OnTaskCompleted;

import java.io.Serializable;

/**
 * The user: sign-up, login and logout, the password reset and the user's errors from the server.
 * It travels in an Intent, so the user it holds is transient.
 */
public class AppCredentialsController implements Serializable {

    /**
     * Kept fixed so an instance written into an Intent reads back into this class.
     */
    private static final long serialVersionUID = 3472950315893610212L;

    // Credential error keys, as CNUser.CNUserDeserializer and the Garrero API name them
    private static final String USER_NAME = "user_name";
    private static final String NAME = "name";
    private static final String PASSWORD = "password";
    private static final String VERIFY = "verify";
    private static final String UNKNOWN = "unknown_457843534";

    private static AppCredentialsController instance;

    /**
     * Transient fields are not restored, and their initializers do not run, when an instance is
     * read back from an Intent. In that copy user and forgotPassword are null and only the names
     * survive, so use getInstance() for the live user.
     */
    private transient CNUser user = new CNUser();
    private transient ForgotPassword forgotPassword;
    private String firstName;
    private String lastName;

    /**
     * Gets the single instance of AppCredentialsController.
     *
     * @return single instance of AppCredentialsController
     */
    public static AppCredentialsController getInstance() {
        if (instance == null) {
            instance = new AppCredentialsController();
        }
        return instance;
    }

    public CNUser getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user.isLoggedIn();
    }

    public String getUsername() {
        return user.getCredentials().getUsername();
    }

    public String getFacebookId() {
        return user.getCredentials().getFacebookId();
    }

    public void setEmail(String email) {
        user.getCredentials().setUsername(email);
    }

    public void setPassword(String password) {
        user.getCredentials().setPassword(password);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setIsOptOut(boolean optOut) {
        user.setIsOptOut(optOut);
    }

    /**
     * Logs in with the user's email and password; the user is saved on success.
     */
    public void login(OnTaskCompleted callback) {
        // Clears the errors of an earlier call, so the error getters report only this call.
        user.getCredentials().clearErrorMessages();
        GarreroConnectionController.getInstance().login(user, saveOnSuccess(callback));
    }

    /**
     * Signs up with the email, password, names and opt-out set before; the new user is logged in.
     */
    public void createUser(OnTaskCompleted callback) {
        user.getCredentials().clearErrorMessages();
        GarreroConnectionController.getInstance().createUser(user, firstName, lastName, saveOnSuccess(callback));
    }

    public void updateUser(OnTaskCompleted callback) {
        user.getCredentials().clearErrorMessages();
        GarreroConnectionController.getInstance().updateUser(user, saveOnSuccess(callback));
    }

    public void logout() {
        GarreroConnectionController.getInstance().logout(user);
        // logout read the token while building its request, so clearing the credentials here does
        // not strip the token from the logout call.
        reset();
    }

    /**
     * Forgets the user and the credentials, on disk too.
     */
    public void reset() {
        user.resetData();
        user.getCredentials().setFromCredentials(new CNLoginCredentials());
        user.getCredentials().setSensitiveDataFromCredentials(new CNLoginCredentials());
        firstName = null;
        lastName = null;
        // Saved at once so the next launch does not load the forgotten user.
        user.saveToDisk();
    }

    public void postDeviceToken(String regId) {
        GarreroConnectionController.getInstance().postDeviceToken(user, regId);
    }

    // Password reset

    public void forgotPassword(String email, OnTaskCompleted callback) {
        user.getCredentials().clearErrorMessages();
        GarreroConnectionController.getInstance().forgotPassword(email, user.getCredentials(), callback);
    }

    public void prepareForResetPassword(ForgotPassword forgotPassword) {
        this.forgotPassword = forgotPassword;
    }

    public void resetPassword(OnTaskCompleted callback) {
        user.getCredentials().clearErrorMessages();
        // prepareForResetPassword must come first; after releaseForgotPassword the request body is
        // built from null.
        GarreroConnectionController.getInstance().resetPassword(forgotPassword, user.getCredentials(), callback);
    }

    public void releaseForgotPassword() {
        forgotPassword = null;
    }

    // Delivery addresses

    /**
     * Checks that the selected address is in the selected restaurant's delivery zone, once.
     */
    public void validateChosenAddress(final OnTaskCompleted callback) {
        final CNUserAddress address = user.getSelectedAddress();
        // An address that is already valid skips the request. onSuccess then onComplete run at
        // once, on the calling thread.
        if (address.isValid()) {
            callback.onSuccess();
            callback.onComplete();
            return;
        }

        // Needs a selected restaurant; with none, getSelectedRestaurant() is null and this throws.
        GarreroConnectionController.getInstance().validateDeliveryAddress(
                AppDataController.getInstance().getSelectedRestaurant().getId(), address, new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                // Marked before the caller hears of the success, so its onSuccess already sees the
                // address as validated.
                address.setHasBeenValidated(true);
                callback.onSuccess();
            }

            @Override
            public void onFail(FailureReason reason) {
                callback.onFail(reason);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    public boolean hasDeliveryAddress() {
        return user.getAddresses().length > 0;
    }

    public void invalidateAddresses() {
        user.invalidateAddresses();
    }

    // Errors of the last call, never null

    public String getUsernameError() {
        return getError(USER_NAME);
    }

    public String getNameError() {
        return getError(NAME);
    }

    public String getPasswordError() {
        return getError(PASSWORD);
    }

    public String getVerifyError() {
        return getError(VERIFY);
    }

    public boolean hasEmailError() {
        return getUsernameError().length() > 0;
    }

    public boolean hasPasswordError() {
        return getPasswordError().length() > 0;
    }

    public boolean hasVerifyError() {
        return getVerifyError().length() > 0;
    }

    public String getFullErrorMessage() {
        String message = "";
        // VERIFY is left out. The order of the keys sets the order of the lines: a username error
        // and a password error give "<username error>\n<password error>".
        for (String key : new String[] { USER_NAME, NAME, PASSWORD, UNKNOWN }) {
            if (getError(key).length() > 0) {
                message += (message.length() > 0 ? "\n" : "") + getError(key);
            }
        }
        return message;
    }

    public boolean hasFacebookError() {
        // Reports the same full message, but only when the current credentials are a Facebook
        // login. hasGoogleError does the same for Google.
        return user.getCredentials().isFacebookLogin() && getFullErrorMessage().length() > 0;
    }

    public String getFacebookError() {
        return getFullErrorMessage();
    }

    public boolean hasGoogleError() {
        return user.getCredentials().getIsGoogleLogin() && getFullErrorMessage().length() > 0;
    }

    public String getGoogleError() {
        return getFullErrorMessage();
    }

    private String getError(String key) {
        String message = user.getCredentials().getErrorMessage(key);
        return message == null ? "" : message;
    }

    /**
     * Saves the user to disk before the callback hears of a success.
     */
    private OnTaskCompleted saveOnSuccess(final OnTaskCompleted callback) {
        return new OnTaskCompleted() {
            @Override
            public void onSuccess() {
                // Saved before the callback runs, so a screen it opens or closes already finds the
                // user on disk. A failure saves nothing.
                user.saveToDisk();
                callback.onSuccess();
            }

            @Override
            public void onFail(FailureReason reason) {
                callback.onFail(reason);
            }

            @Override
            public void onComplete() {
                callback.onComplete();
            }
        };
    }
}
