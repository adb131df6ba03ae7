// Stand-in for Google sign-in (a sign-in service, not rebuilt here): the sign-in intent is Android's own
// account chooser for "com.google" accounts, and the chosen account comes back as KEY_ACCOUNT_NAME.
// No account in the result: the task fails. Only the members that the app calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /**
     * Both arguments are ignored here, while the real getClient configures its client from the
     * options.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        return new Task<>(name == null ? null : new GoogleSignInAccount(name));
    }
}
