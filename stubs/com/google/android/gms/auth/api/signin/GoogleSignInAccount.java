// Stand-in for Google sign-in (see GoogleSignIn): the chosen account; its name serves as its token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String name;

    GoogleSignInAccount(String name) {
        this.name = name;
    }

    /**
     * Gives the account name, where the real one gives a Google-signed ID token.
     */
    public String getIdToken() {
        return name;
    }
}
