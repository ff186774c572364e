// Stand-in for Google Play services' GoogleSignIn (not served here): keeps the last signed-in
// account in memory (none until a test signs one in) and asks for fitness permissions by starting
// an activity for result, whose answer comes back to onActivityResult as on a device.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;

public final class GoogleSignIn {
    /** Action of the Intent started by requestPermissions. */
    public static final String ACTION_GRANT_FITNESS_PERMISSIONS = "com.google.android.gms.auth.GRANT_FITNESS_PERMISSIONS";
    /** String ArrayList extra: names of the requested data types. */
    public static final String EXTRA_DATA_TYPES = "com.google.android.gms.auth.EXTRA_DATA_TYPES";
    /** String extra: email of the account asked about (absent when there is none). */
    public static final String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.EXTRA_ACCOUNT_EMAIL";

    private static volatile GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {}

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        if (account == null || options == null) return false;
        return account.getGrantedPermissions().containsAll(options.getPermissions());
    }

    public static void requestPermissions(Fragment fragment, int requestCode, GoogleSignInAccount account, FitnessOptions options) {
        fragment.startActivityForResult(permissionIntent(account, options), requestCode);
    }

    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account, FitnessOptions options) {
        activity.startActivityForResult(permissionIntent(account, options), requestCode);
    }

    private static Intent permissionIntent(GoogleSignInAccount account, FitnessOptions options) {
        ArrayList<String> names = new ArrayList<>();
        for (DataType type : options.getDataTypes()) names.add(type.getName());
        Intent intent = new Intent(ACTION_GRANT_FITNESS_PERMISSIONS);
        intent.putStringArrayListExtra(EXTRA_DATA_TYPES, names);
        if (account != null) intent.putExtra(EXTRA_ACCOUNT_EMAIL, account.getEmail());
        return intent;
    }

    // ---- test hooks ----

    /** Signs in a new account with no grants and makes it the last signed-in account. */
    public static GoogleSignInAccount signInForTest(String email) {
        GoogleSignInAccount account = new GoogleSignInAccount(email);
        lastSignedIn = account;
        return account;
    }

    public static void signOutForTest() {
        lastSignedIn = null;
    }
}
