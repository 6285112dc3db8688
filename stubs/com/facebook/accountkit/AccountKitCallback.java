// Stand-in for Facebook Account Kit's com.facebook.accountkit.AccountKitCallback (a sign-in service
// not rebuilt here).
package com.facebook.accountkit;

public interface AccountKitCallback<T> {

    void onSuccess(T result);

    void onError(AccountKitError error);
}
