// Stand-in for Google Sign-In: starts the sign-in activity, revokes access and signs out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;

/**
 * Opens this stub's own activity instead of the Google sign-in screen, and its calls finish at
 * once rather than asynchronously.
 */
public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(activity, SignInActivity.class).putStringArrayListExtra(GoogleSignIn.SCOPES, scopes);
    }

    /**
     * This only forgets the stored scopes and keeps the email.
     */
    public Task<Void> revokeAccess() {
        GoogleSignIn.preferences(activity).edit().remove(GoogleSignIn.SCOPES).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.preferences(activity).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
