/*
 * Signs the user in with a Google account, trades that account's ID token for a Firebase user, and
 * makes sure the user has a count before handing over to MainActivity. The button starts the
 * Google chooser, and its result comes back through onActivityResult. A successful account goes to
 * firebaseAuthWithGoogle, which signs in to Firebase and reads Kannada User/<uid>/count once. It
 * writes "0" when the count is absent, then starts MainActivity with the uid as the "uid" extra.
 */
package com.torvivan.textscannerkannada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class GoogleSign extends AppCompatActivity {

    /**
     * Request code that ties the chooser's result back to this screen in onActivityResult; results
     * with any other code are passed over.
     */
    private static final int RC_SIGN_IN = 9001;

    GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign);

        // Asks for an ID token for the web client ID, because firebaseAuthWithGoogle builds its
        // Firebase credential from that token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // A missing or cancelled result gives an unsuccessful task, so the user sees the
            // sign_in_cancelled toast and stays on this screen to try again.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                firebaseAuthWithGoogle(task.getResult());
            } else {
                Toast.makeText(this, R.string.sign_in_cancelled, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {

                // The uid keys this user's node under Kannada User and is passed to MainActivity
                // as the "uid" extra.
                final String uid = task.getResult().getUser().getUid();
                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference("Kannada User").child(uid).child("count");

                myref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Purchase parses the count, so a new user starts at "0"
                        if (dataSnapshot.getValue(String.class) == null) {
                            myref.setValue("0");
                        }

                        // Finishing before starting MainActivity takes this screen off the back
                        // stack, so going back from MainActivity does not return to sign-in.
                        finish();
                        Intent i = new Intent(GoogleSign.this, MainActivity.class);
                        i.putExtra("uid", uid);
                        startActivity(i);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }
}
