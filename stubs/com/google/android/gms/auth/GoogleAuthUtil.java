// Stand-in for Google Sign-In: OAuth tokens for the account that the sign-in stand-in signed in.
package com.google.android.gms.auth;

import android.content.Context;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import java.io.IOException;
import java.util.UUID;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !account.getEmail().equals(accountName)) {
            throw new GoogleAuthException(accountName + " is not signed in");
        }
        // Returns a new random string on each call, where the library fetches a real OAuth token
        // from Google.
        return UUID.randomUUID().toString();
    }

    public static void clearToken(Context context, String token) {}
}
