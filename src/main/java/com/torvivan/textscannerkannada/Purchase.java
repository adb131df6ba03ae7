/*
 * Lets a signed-in user buy one of four credit packs through Google Play billing and adds the
 * pack's size to the user's count in Firebase Realtime Database. Each button stores the chosen
 * pack in the static per field and starts the purchase on that pack's own BillingProcessor. The
 * billing result comes back through onActivityResult, which shows a progress dialog and hands the
 * result to the same processor. On a completed purchase the handler reads the user's count once
 * and writes it back raised by the pack size. It then consumes the product so it can be bought
 * again, logs the counts before and after, and returns to MainActivity with the uid.
 */
package com.torvivan.textscannerkannada;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Purchase extends AppCompatActivity {

    /**
     * Which pack was picked last: 0 before any button is pressed, then 1 to 4 for the 100, 200,
     * 500 and 1000 packs. onActivityResult uses it to pick the processor, so while it is 0 no
     * processor sees the result and no dialog is shown. Being static, it keeps its value across
     * instances of this activity.
     */
    public static int per=0;
    private static final String DUMMYID ="android.test.purchased";
    /**
     * Play product ids for the four packs. Each is passed to purchase by its button and to
     * consumePurchase after the credit is added, so the two calls for one pack use the same id.
     */
    private static final String REQUEST100 = "com.kannadatextscanner.pack100";
    private static final String REQUEST200 = "com.kannadatextscanner.pack200";
    private static final String REQUEST500 = "com.kannadatextscanner.pack500";
    private static final String REQUEST1000 = "com.kannadatextscanner.pack1000";
    Button btt1,btt2,btt3,btt4;
    String uid;

    /**
     * Created and shown in onActivityResult before the result reaches a processor; the success and
     * error handlers dismiss it, which relies on that order.
     */
    ProgressDialog pDialog1;

    /**
     * One processor per pack, all built with the same license key. Each handler hard-codes its own
     * pack size, product id and messages, so a purchase must be started and handled by the same
     * processor.
     */
    BillingProcessor bp1,bp2,bp3,bp4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_purchase);

        // The caller must supply a uid extra. It keys the user's count and purchase log in the
        // database and is passed back to MainActivity on exit.
        uid = getIntent().getExtras().getString("uid");


        // Handler for the 100 pack. The handlers of bp2 to bp4 repeat the same steps with their
        // own size, product id and messages.
        bp1 = new BillingProcessor(this, getString(R.string.LICENSE_KEY), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {

                // The count is stored as a decimal string under Kannada User/<uid>/count, so it is
                // parsed to a number here and rewritten as a string.
                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference("Kannada User").child(uid).child("count");

                // A single read rather than a live listener, so the credit runs once per purchase
                // callback.
                myref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // The node must hold a numeric string. Example: stored "37" gives count 37
                        // and count2 137, and "137" is written back.
                        Long count = Long.parseLong(dataSnapshot.getValue(String.class));
                        Long count2 = count + 100;

                        myref.setValue(String.valueOf(count2));

                        // Consuming the product is what lets the same pack be bought again. It
                        // happens only after the read has returned and the new count has been
                        // written.
                        bp1.consumePurchase(REQUEST100);

                        Toast.makeText(getApplicationContext(), R.string.purchased1, Toast.LENGTH_SHORT).show();

                        Calendar cal = Calendar.getInstance();
                        // Formats the current time as a 14-digit key of year, month, day, hour,
                        // minute and second; that key names this purchase's log entry under the
                        // pack.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
                        String today = sdf.format(cal.getTime());

                        DatabaseReference refer = FirebaseDatabase.getInstance().getReference("Kannada Purchase");

                        // Records the pack name, the count before and after, and a status under
                        // Kannada Purchase/<uid>/<pack>/<time key>, as separate writes.
                        refer.child(uid).child("100 Pack").child(today).setValue("100 Pack");
                        refer.child(uid).child("100 Pack").child(today).child("initial count").setValue(String.valueOf(count));
                        refer.child(uid).child("100 Pack").child(today).child("final count").setValue(String.valueOf(count2));
                        refer.child(uid).child("100 Pack").child(today).child("Status").setValue("Sucessfull");

                        // Dismisses the dialog shown in onActivityResult, then closes this screen
                        // and opens MainActivity with the same uid.
                        pDialog1.dismiss();
                        finish();
                        Intent i=new Intent(Purchase.this,MainActivity.class);
                        i.putExtra("uid",uid);
                        startActivity(i);

                    }

                    // A failed read leaves the count unchanged and the purchase unconsumed.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            // A billing error only dismisses the dialog and shows this pack's error message;
            // nothing is written to the database.
            @Override
            public void onBillingError(int errorCode, Throwable error) {
                pDialog1.dismiss();
                Toast.makeText(Purchase.this, R.string.perror1, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onBillingInitialized() {


            }

        });

        // Same flow as bp1 for the 200 pack: it adds 200, consumes REQUEST200 and logs under "200
        // Pack".
        bp2 = new BillingProcessor(this, getString(R.string.LICENSE_KEY), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {

                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference("Kannada User").child(uid).child("count");

                myref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        Long count = Long.parseLong(dataSnapshot.getValue(String.class));
                        // Example: a stored "37" becomes "237".
                        Long count2 = count + 200;

                        myref.setValue(String.valueOf(count2));

                        bp2.consumePurchase(REQUEST200);

                        Toast.makeText(getApplicationContext(), R.string.purchased2, Toast.LENGTH_SHORT).show();

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
                        String today = sdf.format(cal.getTime());

                        DatabaseReference refer = FirebaseDatabase.getInstance().getReference("Kannada Purchase");

                        refer.child(uid).child("200 Pack").child(today).setValue("200 Pack");
                        refer.child(uid).child("200 Pack").child(today).child("initial count").setValue(String.valueOf(count));
                        refer.child(uid).child("200 Pack").child(today).child("final count").setValue(String.valueOf(count2));
                        refer.child(uid).child("200 Pack").child(today).child("Status").setValue("Sucessfull");

                        pDialog1.dismiss();
                        finish();
                        Intent i=new Intent(Purchase.this,MainActivity.class);
                        i.putExtra("uid",uid);
                        startActivity(i);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

                pDialog1.dismiss();
                Toast.makeText(Purchase.this, R.string.perror2, Toast.LENGTH_LONG).show();


            }

            @Override
            public void onBillingInitialized() {

            }
        });

        // Same flow as bp1 for the 500 pack: it adds 500, consumes REQUEST500 and logs under "500
        // Pack".
        bp3 = new BillingProcessor(this, getString(R.string.LICENSE_KEY), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {

                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference("Kannada User").child(uid).child("count");

                myref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        Long count = Long.parseLong(dataSnapshot.getValue(String.class));
                        Long count2 = count + 500;

                        myref.setValue(String.valueOf(count2));

                        bp3.consumePurchase(REQUEST500);

                        Toast.makeText(getApplicationContext(), R.string.purchased3, Toast.LENGTH_SHORT).show();

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
                        String today = sdf.format(cal.getTime());

                        DatabaseReference refer = FirebaseDatabase.getInstance().getReference("Kannada Purchase");

                        refer.child(uid).child("500 Pack").child(today).setValue("500 Pack");
                        refer.child(uid).child("500 Pack").child(today).child("initial count").setValue(String.valueOf(count));
                        refer.child(uid).child("500 Pack").child(today).child("final count").setValue(String.valueOf(count2));
                        refer.child(uid).child("500 Pack").child(today).child("Status").setValue("Sucessfull");

                        pDialog1.dismiss();
                        finish();
                        Intent i=new Intent(Purchase.this,MainActivity.class);
                        i.putExtra("uid",uid);
                        startActivity(i);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

                pDialog1.dismiss();
                Toast.makeText(Purchase.this, R.string.perror3, Toast.LENGTH_LONG).show();


            }

            @Override
            public void onBillingInitialized() {

            }
        });

        // Same flow as bp1 for the 1000 pack: it adds 1000, consumes REQUEST1000 and logs under
        // "1000 Pack".
        bp4 = new BillingProcessor(this, getString(R.string.LICENSE_KEY), new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {

                final DatabaseReference myref = FirebaseDatabase.getInstance().getReference("Kannada User").child(uid).child("count");

                myref.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        Long count = Long.parseLong(dataSnapshot.getValue(String.class));
                        Long count2 = count + 1000;

                        myref.setValue(String.valueOf(count2));

                        bp4.consumePurchase(REQUEST1000);

                        Toast.makeText(getApplicationContext(), R.string.purchased4, Toast.LENGTH_SHORT).show();

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
                        String today = sdf.format(cal.getTime());

                        DatabaseReference refer = FirebaseDatabase.getInstance().getReference("Kannada Purchase");

                        refer.child(uid).child("1000 Pack").child(today).setValue("1000 Pack");
                        refer.child(uid).child("1000 Pack").child(today).child("initial count").setValue(String.valueOf(count));
                        refer.child(uid).child("1000 Pack").child(today).child("final count").setValue(String.valueOf(count2));
                        refer.child(uid).child("1000 Pack").child(today).child("Status").setValue("Sucessfull");

                        pDialog1.dismiss();
                        finish();
                        Intent i=new Intent(Purchase.this,MainActivity.class);
                        i.putExtra("uid",uid);
                        startActivity(i);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

                pDialog1.dismiss();

                Toast.makeText(Purchase.this, R.string.perror4, Toast.LENGTH_LONG).show();


            }

            @Override
            public void onBillingInitialized() {

            }
        });



        btt1 = findViewById(R.id.button1);
        btt2 = findViewById(R.id.button2);
        btt3 = findViewById(R.id.button3);
        btt4 = findViewById(R.id.button4);

        // Each button sets per before starting its purchase, so that onActivityResult can route
        // the billing result to the matching processor.
        btt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            per=1;
                bp1.purchase(Purchase.this, REQUEST100);

            }
        });

        btt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                per=2;
                bp2.purchase(Purchase.this, REQUEST200);

            }
        });

        btt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                per=3;
                bp3.purchase(Purchase.this, REQUEST500);

            }
        });

        btt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                per=4;
                bp4.purchase(Purchase.this, REQUEST1000);

            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Routes the result by per. The dialog is shown first so it exists when the chosen handler
        // dismisses it, and it cannot be cancelled, so the user waits for the database update.
        // With per at 0 only the superclass receives the result.
        if(per==1){
            pDialog1=new ProgressDialog(this);
            pDialog1.setTitle(R.string.pleasewait);
            pDialog1.setMessage(getString(R.string.loading));
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(false);
            pDialog1.show();
            bp1.handleActivityResult(requestCode, resultCode, data);            }
        else if (per==2) {

            pDialog1=new ProgressDialog(this);
            pDialog1.setTitle(R.string.pleasewait);
            pDialog1.setMessage(getString(R.string.loading));
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(false);
            pDialog1.show();
            bp2.handleActivityResult(requestCode, resultCode, data);
        }
        else if (per==3) {

            pDialog1=new ProgressDialog(this);
            pDialog1.setTitle(R.string.pleasewait);
            pDialog1.setMessage(getString(R.string.loading));
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(false);
            pDialog1.show();
            bp3.handleActivityResult(requestCode, resultCode, data);
        }

        else if (per==4) {

            pDialog1=new ProgressDialog(this);
            pDialog1.setTitle(R.string.pleasewait);
            pDialog1.setMessage(getString(R.string.loading));
            pDialog1.setIndeterminate(false);
            pDialog1.setCancelable(false);
            pDialog1.show();
            bp4.handleActivityResult(requestCode, resultCode, data);
        }


        // Runs for every result, after any processor has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back closes this screen and reopens MainActivity with the uid, the same exit path as a
     * successful purchase.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();

        finish();
        Intent i=new Intent(Purchase.this,MainActivity.class);
        i.putExtra("uid",uid);
        startActivity(i);
    }

}
