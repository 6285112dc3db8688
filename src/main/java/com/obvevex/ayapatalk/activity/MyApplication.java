package com.obvevex.ayapatalk.activity;

import android.app.Application;

/**
 * Application class; keeps the instance that ConnectivityReceiver.isConnected() reads.
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
}
