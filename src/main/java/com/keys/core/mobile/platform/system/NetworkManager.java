/*
 * Looks up the system ConnectivityManager once and keeps it on a lazily created instance built
 * with the application context from KeysApplication. getInstance is synchronized so that two
 * threads cannot each create one. The public constructor can still build more instances from any
 * Context.
 */
package com.keys.core.mobile.platform.system;

import android.content.Context;
import android.net.ConnectivityManager;

import app.resources.KeysApplication;

/**
 * Holds the system ConnectivityManager for the code that checks the network before downloading.
 */
public class NetworkManager {

    private static NetworkManager instance;

    public static synchronized NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager(KeysApplication.getAppContext());
        }
        return instance;
    }

    public final ConnectivityManager connectivityManager;

    public NetworkManager(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
