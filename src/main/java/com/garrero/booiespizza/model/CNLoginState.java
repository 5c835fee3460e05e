package com.garrero.booiespizza.model;

/**
 * ANONYMOUS is the default state of CNLoginCredentials.
 */
public enum CNLoginState {
    ANONYMOUS,
    LOGGED_IN
}
