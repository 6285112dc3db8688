/*
 * Reports network connectivity in two ways. As a broadcast receiver, it works out whether an
 * active network is connected or connecting and passes the result to the one static listener. The
 * static isConnected method runs the same test on demand through the application context. Because
 * the listener is a single shared static slot, setting it replaces any earlier listener.
 */
package com.obvevex.ayapatalk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Notifies the registered listener when network connectivity changes.
 */
public class ConnectivityReceiver
        extends BroadcastReceiver {

    /**
     * While this is null, broadcasts still arrive but nobody is told about them.
     */
    public static ConnectivityReceiverListener  connectivityReceiverListener;

    public ConnectivityReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent arg1) {
        ConnectivityManager cm = (ConnectivityManager)context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network (a null NetworkInfo) counts as disconnected, and a network still
        // connecting counts as connected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication
                .getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {

        void onNetworkConnectionChanged(boolean isConnected);
    }
}
