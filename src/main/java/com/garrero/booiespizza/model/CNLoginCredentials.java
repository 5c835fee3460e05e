package com.garrero.booiespizza.model;

import com.facebook.Session;

import java.util.HashMap;

/**
 * The user's sign-in state. It is saved to disk with Gson, so it holds only plain values.
 */
public class CNLoginCredentials {

    /**
     * Gson builds this class through its no-arg constructor, so a saved object without a status
     * still starts anonymous.
     */
    private CNLoginState status = CNLoginState.ANONYMOUS;

    private String name;
    private String username;
    private String password;
    private String token;

    private boolean isGarreRoLogin;
    private boolean isGoogleLogin;
    private String googleToken;
    private boolean isFacebookLogin;
    private String facebookToken;
    private String facebookId;

    // Error key ("password", "user_name", "name" ...) => message of the last server answer
    private transient HashMap<String, String> errorMessages = new HashMap<String, String>();

    public CNLoginState getStatus() {
        return status;
    }

    public void setStatus(CNLoginState status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIsGarreRoLogin(boolean isGarreRoLogin) {
        this.isGarreRoLogin = isGarreRoLogin;
    }

    public boolean getIsGoogleLogin() {
        return isGoogleLogin;
    }

    public void setIsGoogleLogin(boolean isGoogleLogin) {
        this.isGoogleLogin = isGoogleLogin;
    }

    public void setGoogleToken(String googleToken) {
        this.googleToken = googleToken;
    }

    public boolean isFacebookLogin() {
        return isFacebookLogin;
    }

    public void setFacebookLogin(boolean isFacebookLogin) {
        this.isFacebookLogin = isFacebookLogin;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }

    public String getFacebookId() {
        return facebookId;
    }

    /**
     * Keeps the Facebook user id of the session, never the session itself.
     * A Facebook SDK 3 session carries no user id (a Graph "me" request fetches it, and the
     * Facebook stand-in opens no session), so the id is left unknown.
     */
    public void setFacebookId(Session session) {
        this.facebookId = null;
    }

    /**
     * Error messages are transient: they are never saved, and a restored object starts with an
     * empty map.
     */
    public void setErrorMessage(String key, String message) {
        errorMessages.put(key, message);
    }

    /**
     * @return the message stored under key, or null
     */
    public String getErrorMessage(String key) {
        // Also null after clearErrorMessages, or for a key the server never sent.
        return errorMessages.get(key);
    }

    public void clearErrorMessages() {
        errorMessages.clear();
    }

    /**
     * Copies what the server tells about the user: status, name, username and errors.
     */
    public void setFromCredentials(CNLoginCredentials credentials) {
        // Leaves this object's password, tokens and sign-in flags untouched.
        this.status = credentials.status;
        this.name = credentials.name;
        this.username = credentials.username;
        // A copy of the map, so later changes to either object's errors don't reach the other.
        this.errorMessages = new HashMap<String, String>(credentials.errorMessages);
    }

    /**
     * Copies what only this device knows: password, tokens and the way the user signed in.
     */
    public void setSensitiveDataFromCredentials(CNLoginCredentials credentials) {
        // Leaves status, name, username and errors untouched. A new field must be added to one of
        // the two copy methods to be carried over.
        this.password = credentials.password;
        this.token = credentials.token;
        this.isGarreRoLogin = credentials.isGarreRoLogin;
        this.isGoogleLogin = credentials.isGoogleLogin;
        this.googleToken = credentials.googleToken;
        this.isFacebookLogin = credentials.isFacebookLogin;
        this.facebookToken = credentials.facebookToken;
        this.facebookId = credentials.facebookId;
    }
}
