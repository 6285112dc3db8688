package com.obvevex.ayapatalk.call;

import android.content.BroadcastReceiver;

/**
 * Base of the receivers the fragments register for outgoing calls and phone state changes; each
 * subclass handles its own action in onReceive.
 */
public abstract class PhoneStateBroadcastReceiver extends BroadcastReceiver {
}
