// Stand-in for the Facebook SDK 3.x SessionState: the states the stand-in Session goes through.
package com.facebook;

/**
 * Only two of the SDK's states; OPENING, OPENED and CLOSED are absent.
 */
public enum SessionState {
    CREATED,
    CLOSED_LOGIN_FAILED
}
