// Stand-in for Facebook Account Kit's com.facebook.accountkit.AccountKit (a sign-in service not
// rebuilt here): holds the current account in memory; AccountKitActivity sets it.
package com.facebook.accountkit;

public final class AccountKit {

    private static Account currentAccount;

    private AccountKit() {
    }

    /** Makes the given account the signed-in one (null signs out). */
    public static void setCurrentAccount(Account account) {
        currentAccount = account;
    }

    /** Answers at once: onSuccess with the signed-in account, or onError when there is none. */
    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (currentAccount != null) {
            callback.onSuccess(currentAccount);
        } else {
            callback.onError(new AccountKitError(AccountKitError.Type.NO_CURRENT_ACCOUNT));
        }
    }

    public static void logOut() {
        currentAccount = null;
    }
}
