package com.garrero.booiespizza.model;

import com.google.gson.annotations.SerializedName;

/**
 * A password reset: the code the user was sent and the new password, typed twice.
 * Its Gson JSON is the body of the reset request.
 */
public class ForgotPassword {

    /**
     * Unset fields stay null, and Gson leaves null fields out of the body by default.
     */
    @SerializedName("email")
    private String email;

    @SerializedName("password_code")
    private String passwordCode;

    @SerializedName("new_password")
    private String newPassword;

    /**
     * Both passwords go to the server as typed; nothing here checks that they match.
     */
    @SerializedName("confirm_password")
    private String confirmPassword;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPasswordCode(String passwordCode) {
        this.passwordCode = passwordCode;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
}
