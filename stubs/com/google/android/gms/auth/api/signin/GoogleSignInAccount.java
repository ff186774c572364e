// Stand-in for Google Play services' GoogleSignInAccount (not served here): an account (email)
// with the set of fitness permissions it was granted, kept in memory.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.fitness.FitnessOptions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInAccount {
    private final String email;
    private final Set<String> granted = Collections.synchronizedSet(new LinkedHashSet<String>());

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** The granted permissions, in FitnessOptions.getPermissions() form. */
    public Set<String> getGrantedPermissions() {
        synchronized (granted) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(granted));
        }
    }

    // ---- test hook ----

    /** Grants this account every data type and access the options ask for. */
    public void grantForTest(FitnessOptions options) {
        granted.addAll(options.getPermissions());
    }

}
