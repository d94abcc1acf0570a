// Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient): no Play
// services here; the client only holds its context and connects without a server, so
// LocationServices.FusedLocationApi can hand requests on to Android's LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** LocationServices.API is the only API there is. */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private final Runnable onConnect = new Runnable() {
        @Override
        public void run() {
            connected = true;
            if (callbacks != null) callbacks.onConnected(null);
        }
    };

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() {
        return context;
    }

    /** Like the real client, completes later: onConnected runs on the main looper. */
    public void connect() {
        if (connected) return;
        handler.removeCallbacks(onConnect);
        handler.post(onConnect);
    }

    public void disconnect() {
        handler.removeCallbacks(onConnect);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
