// Stand-in for Facebook Account Kit's com.facebook.accountkit.AccountKitError (a sign-in service not
// rebuilt here).
package com.facebook.accountkit;

public class AccountKitError {

    /**
     * Only one error type exists here, while Account Kit's own enum has several, such as network
     * and server errors.
     */
    public enum Type {
        NO_CURRENT_ACCOUNT("No account is signed in");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    public AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + errorType.getMessage();
    }
}
