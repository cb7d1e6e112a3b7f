// Stand-in for Google Sign-In: more scopes that a sign-in asks for, such as Google Fit's.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;
import java.util.List;

public interface GoogleSignInOptionsExtension {
    List<Scope> getImpliedScopes();
}
