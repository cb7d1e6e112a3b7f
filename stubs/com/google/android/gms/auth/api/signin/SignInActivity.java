// Stand-in for Google Sign-In: the sign-in screen. It signs in the device's Google account with the
// scopes asked for, added to those it holds, or is cancelled when the device has no Google account.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import java.util.HashSet;
import java.util.Set;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            SharedPreferences preferences = GoogleSignIn.preferences(this);
            Set<String> scopes = new HashSet<>(preferences.getStringSet(GoogleSignIn.SCOPES, Set.of()));
            scopes.addAll(getIntent().getStringArrayListExtra(GoogleSignIn.SCOPES));
            preferences.edit().putString(GoogleSignIn.EMAIL, accounts[0].name).putStringSet(GoogleSignIn.SCOPES, scopes).apply();
            setResult(RESULT_OK);
        }
        finish();
    }
}
