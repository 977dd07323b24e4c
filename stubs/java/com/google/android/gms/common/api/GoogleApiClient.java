// Stand-in for Play services' GoogleApiClient: keeps the requested APIs and a connected
// flag; an auto-managed client follows its activity's start/stop.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
    private static final String TAG = "GoogleApiClient";

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    private final Map<Api<?>, Object> apis;
    private boolean connected;

    private GoogleApiClient(Map<Api<?>, Object> apis) {
        this.apis = apis;
    }

    /** The options the client was built with for this API, or null. */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public void connect() {
        // Connects at once and calls no ConnectionCallbacks, unlike Play services, which connects
        // asynchronously and reports through them.
        connected = true;
        Log.i(TAG, "connect");
    }

    public void disconnect() {
        connected = false;
        Log.i(TAG, "disconnect");
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Map<Api<?>, Object> apis = new HashMap<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            return this;
        }

        /**
         * The listener is dropped, as is the one given to enableAutoManage, so no connection
         * failure is ever reported; Play services calls it when connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(apis);
            if (autoManageActivity != null) {
                autoManageActivity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity a, Bundle b) {
                    }

                    public void onActivityStarted(Activity a) {
                        client.connect();
                    }

                    public void onActivityResumed(Activity a) {
                    }

                    public void onActivityPaused(Activity a) {
                    }

                    public void onActivityStopped(Activity a) {
                        client.disconnect();
                    }

                    public void onActivitySaveInstanceState(Activity a, Bundle b) {
                    }

                    public void onActivityDestroyed(Activity a) {
                        a.unregisterActivityLifecycleCallbacks(this);
                    }
                });
            }
            return client;
        }
    }
}
