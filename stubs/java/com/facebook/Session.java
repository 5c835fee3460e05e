// Stand-in for the Facebook SDK 3.x Session (a sign-in service): it never signs in. Opening a session
// ends in CLOSED_LOGIN_FAILED, reported through the status callbacks, so the app's own error path runs.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;

    private Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /** Never: no session is ever opened. */
    public boolean isOpened() {
        return false;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED_LOGIN_FAILED;
    }

    /** No token is ever issued. */
    public String getAccessToken() {
        return null;
    }

    /** The login fails; the callbacks hear of it on the main thread's next turn. */
    public void openForRead(OpenRequest request) {
        state = SessionState.CLOSED_LOGIN_FAILED;
        final Exception error = new Exception("Facebook login is not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
                    callback.call(Session.this, state, error);
                }
            }
        });
    }

    /** No login screen is ever started, so no result is this session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        /**
         * The id is dropped here; the SDK's builder hands it to the session it builds.
         */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    public static final class OpenRequest {
        public OpenRequest(Activity activity) {
        }

        /**
         * The permissions are dropped; the SDK requests them from the user at login.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }
    }
}
