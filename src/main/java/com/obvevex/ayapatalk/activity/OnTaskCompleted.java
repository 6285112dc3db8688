package com.obvevex.ayapatalk.activity;

import rx.Subscription;

/**
 * Callback for finished tasks. The first method hands back the task's subscription.
 */
public interface OnTaskCompleted {
	void onTaskCompleted(Subscription mSubscription);
    void onTaskCompletedRate();
}
