// Stand-in for Firebase Auth (see FirebaseAuth): a Google account's token.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
