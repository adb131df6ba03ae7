// Stand-in for Google sign-in (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

/**
 * The sign-in intent opens Android's own account picker, limited to Google accounts, rather than
 * Google's sign-in screen as the real client does.
 */
public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
    }
}
