// Stand-in for Google Play services' GoogleApiClient: connecting succeeds for APIs that need no account
// (location, wallet) and fails for sign-in APIs (Plus), as no Google account is ever signed in here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final boolean needsSignIn;
    private boolean connected;
    private Runnable pendingConnection;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
        needsSignIn = builder.needsSignIn;
    }

    public Context getContext() {
        return context;
    }

    /** Connects on the main thread's next turn, like the real client, then calls back. */
    public void connect() {
        if (connected || pendingConnection != null) {
            return;
        }
        pendingConnection = new Runnable() {
            @Override
            public void run() {
                if (pendingConnection != this) {
                    return;
                }
                pendingConnection = null;
                if (needsSignIn) {
                    // A bare result with no error code or resolution, unlike Play services, where
                    // a sign-in failure carries one.
                    ConnectionResult result = new ConnectionResult();
                    for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
                        listener.onConnectionFailed(result);
                    }
                } else {
                    connected = true;
                    for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(connectionCallbacks)) {
                        callbacks.onConnected(null);
                    }
                }
            }
        };
        new Handler(Looper.getMainLooper()).post(pendingConnection);
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public void disconnect() {
        pendingConnection = null;
        connected = false;
    }

    public boolean isConnecting() {
        return pendingConnection != null;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
        private boolean needsSignIn;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api<?> api) {
            needsSignIn |= api.needsSignIn;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // The options are ignored here. Play services hands them to the API's client.
            return addApi(api);
        }

        /** Scopes are granted by a signed-in account; the sign-in API added with them already fails the connection. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
