/*
 * Shows the signed-in user's count and leads on to Purchase. The uid comes from the "uid" extra
 * or, when that is absent, from the current Firebase user. It is used once to read Kannada
 * User/<uid>/count into the count text, and again as the extra handed to Purchase.
 */
package com.torvivan.textscannerkannada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class MainActivity extends AppCompatActivity {

    String uid;
    TextView countView;
    Button buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // SplashActivity starts this screen without a uid: take the signed-in user's
        uid = getIntent().getStringExtra("uid");
        if (uid == null) {
            // This fallback assumes a Firebase user has already signed in on this device; nothing
            // here handles getCurrentUser giving none.
            uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }

        countView = findViewById(R.id.count);
        FirebaseDatabase.getInstance().getReference("Kannada User").child(uid).child("count")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The count is stored as a string, for example "42", and is placed into
                        // the count format string. The value is read only once, so a later change
                        // does not show until the screen is created again.
                        countView.setText(getString(R.string.count, dataSnapshot.getValue(String.class)));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        buy = findViewById(R.id.buy);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing here means Purchase replaces this screen instead of sitting on top of
                // it, so leaving Purchase has to start MainActivity afresh.
                finish();
                Intent i = new Intent(MainActivity.this, Purchase.class);
                i.putExtra("uid", uid);
                startActivity(i);
            }
        });
    }
}
