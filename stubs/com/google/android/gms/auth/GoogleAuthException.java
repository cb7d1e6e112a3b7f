// Stand-in for Google Sign-In: a failure to get an OAuth token.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
