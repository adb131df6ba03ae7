// Stand-in for Firebase Auth (a sign-in service, not rebuilt here): signing in with a Google credential
// makes its account the current user, kept in the app's preferences across starts as the real SDK keeps
// it, with a uid derived from the account. Only the members that the app calls.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences store() {
        return ActivityThread.currentApplication().getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        String uid = store().getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    /**
     * Finishes at once and never fails, unlike the real asynchronous call, which fails on a
     * rejected credential.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        final FirebaseUser user = new FirebaseUser(UUID.nameUUIDFromBytes(credential.idToken.getBytes()).toString());
        store().edit().putString("uid", user.getUid()).apply();
        return new Task<AuthResult>(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
