/*
 * Robolectric tests that walk the app's screens end to end against in-process sign-in, auth and
 * database classes: splash routing, help slides, Google sign-in, the count on the main screen and
 * a paid 100 pack in Purchase. Static helpers share the work: afterSplash waits for the screen
 * SplashActivity starts, signIn clicks through GoogleSign, and read fetches one database value.
 * buy100 builds a signed billing result. Each test takes started screens one at a time from the
 * application's queue through next, so an intent a helper does not consume is still there for the
 * following next call.
 */
package com.torvivan.textscannerkannada;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs every task queued on the main looper; database reads are posted there, so no listener
     * is called until this runs.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next activity start recorded by the application, or null when there is none; each
     * intent is handed out only once.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Polls up to 200 times, 50 ms apart (about 10 seconds in all), idling the looper each time
     * until SplashActivity has started its next screen; gives null if it never does.
     */
    static Intent afterSplash() throws InterruptedException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = next();
        }
        return next;
    }

    /**
     * Stores firstTime false in the first_time preferences so that splash does not send the user
     * to help. commit writes it at once, before the splash reads it.
     */
    static void laterStart() {
        app().getSharedPreferences("first_time", Context.MODE_PRIVATE).edit().putBoolean("firstTime", false).commit();
    }

    /**
     * The one-element array lets the anonymous listener hand its value out. idle delivers the
     * value before the return, so null means the path holds nothing.
     */
    static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** Signs in through GoogleSign's button and the account chooser; returns what it starts. */
    static Intent signIn(String account) {
        GoogleSign sign = Robolectric.buildActivity(GoogleSign.class).setup().get();
        sign.findViewById(R.id.sign_in).performClick();
        ShadowActivity shadow = shadowOf(sign);
        Intent chooser = shadow.getNextStartedActivity();
        // The chooser's result carries the account name under KEY_ACCOUNT_NAME, which GoogleSign
        // turns into an account; a null account sends no data, which is the cancelled case.
        shadow.receiveResult(chooser, Activity.RESULT_OK, account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        // Idling delivers the count read, after which GoogleSign starts MainActivity, so next
        // gives that intent, or null when sign-in was cancelled.
        idle();
        return next();
    }

    @Test
    public void firstStartOpensHelp() throws Exception {
        Intent help = afterSplash();
        assertEquals(Help.class.getName(), help.getComponent().getClassName());
        // 11 is the value that makes Help go on to GoogleSign when its next button is pressed.
        assertEquals(11, help.getIntExtra("vall", 0));
    }

    @Test
    public void laterStartOpensMainWhenSignedInElseGoogleSign() throws Exception {
        laterStart();
        // The first splash finds nobody signed in. After signIn the signed-in uid is kept in
        // preferences, so the second splash goes to MainActivity.
        assertEquals(GoogleSign.class.getName(), afterSplash().getComponent().getClassName());
        signIn("splash@gmail.com");
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void startWithoutNetworkReachesItsScreen() throws Exception {
        laterStart();
        // With no active network, the splash must still route to sign-in.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(GoogleSign.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void helpShowsFourSlidesAndGoesOnToSignInOnFirstStart() {
        Help help = Robolectric.buildActivity(Help.class, new Intent(app(), Help.class).putExtra("vall", 11)).setup().get();
        ViewPager pager = help.findViewById(R.id.viewpager);
        Set<String> titles = new HashSet<>();
        // The pager keeps only a few pages as children, so each page is made current in turn and
        // every child's heading is collected; the set absorbs pages seen more than once.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            for (int c = 0; c < pager.getChildCount(); c++) {
                titles.add(((TextView) pager.getChildAt(c).findViewById(R.id.heading)).getText().toString());
            }
        }
        assertEquals(Set.of(help.getString(R.string.title1), help.getString(R.string.title2), help.getString(R.string.title3), help.getString(R.string.title4)), titles);
        help.findViewById(R.id.next).performClick();
        assertEquals(GoogleSign.class.getName(), next().getComponent().getClassName());
        assertTrue(help.isFinishing());

        // Without the extra, vall is 0, so next only finishes and starts nothing.
        Help later = Robolectric.buildActivity(Help.class).setup().get();
        later.findViewById(R.id.next).performClick();
        assertNull(next());
        assertTrue(later.isFinishing());
    }

    @Test
    public void signInStartsNewUserAtZeroKeepsExistingCountAndOpensMain() {
        Intent main = signIn("new@gmail.com");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String uid = main.getStringExtra("uid");
        // A new user's count is created as the string "0", not as a number.
        assertEquals("0", read("Kannada User/" + uid + "/count"));

        // Signing in again with the same account gives the same uid, which is derived from the
        // account name, and the count of 7 set here must be left alone.
        FirebaseDatabase.getInstance().getReference("Kannada User").child(uid).child("count").setValue("7");
        assertEquals(uid, signIn("new@gmail.com").getStringExtra("uid"));
        assertEquals("7", read("Kannada User/" + uid + "/count"));
    }

    @Test
    public void cancelledSignInShowsToastAndStays() {
        // A null account makes the sign-in task fail, so nothing is started.
        assertNull(signIn(null));
        assertEquals(app().getString(R.string.sign_in_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainShowsCountOfGivenOrSignedInUserAndOpensPurchase() {
        Intent fromSignIn = signIn("main@gmail.com");
        String uid = fromSignIn.getStringExtra("uid");
        FirebaseDatabase.getInstance().getReference("Kannada User/" + uid + "/count").setValue("42");
        // Runs once with the uid extra from sign-in and once without it, where MainActivity falls
        // back to the signed-in user; both must show 42 and pass the same uid to Purchase.
        for (Intent intent : new Intent[] {fromSignIn, new Intent(app(), MainActivity.class)}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            idle();
            assertEquals(main.getString(R.string.count, "42"), ((TextView) main.findViewById(R.id.count)).getText().toString());
            main.findViewById(R.id.buy).performClick();
            Intent purchase = next();
            assertEquals(Purchase.class.getName(), purchase.getComponent().getClassName());
            assertEquals(uid, purchase.getStringExtra("uid"));
        }
    }

    /** Starts Purchase for a user with count "5", buys the 100 pack and hands back a purchase result. */
    static Purchase buy100(String uid, boolean signedWithTheKeyInUse) throws Exception {
        FirebaseDatabase.getInstance().getReference("Kannada User/" + uid + "/count").setValue("5");
        Purchase purchase = Robolectric.buildActivity(Purchase.class, new Intent(app(), Purchase.class).putExtra("uid", uid)).setup().get();
        idle();
        purchase.findViewById(R.id.button1).performClick();
        String data = "{\"productId\":\"com.kannadatextscanner.pack100\",\"purchaseToken\":\"token\",\"purchaseState\":0}";
        // A fresh RSA key pair signs the purchase data with SHA1withRSA; the signature checks out
        // only when BillingProcessor holds the matching public key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        if (signedWithTheKeyInUse) {
            // the one paid path: a key held by this test, not the app's placeholder
            Field key = BillingProcessor.class.getDeclaredField("signatureBase64");
            key.setAccessible(true);
            // The public key goes in as its X.509 encoding in Base64, the form signatureBase64
            // holds.
            key.set(purchase.bp1, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes());
        // The result extras use the in-app billing names RESPONSE_CODE, INAPP_PURCHASE_DATA and
        // INAPP_DATA_SIGNATURE, with response 0 and the signature in Base64.
        shadowOf(purchase).callOnActivityResult(32459, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signature.sign())));
        idle();
        return purchase;
    }

    @Test
    public void paidPackRaisesCountRecordsItAndOpensMain() throws Exception {
        buy100("buyer", true);
        // The starting count of 5 plus the 100 pack gives 105, still stored as a string.
        assertEquals("105", read("Kannada User/buyer/count"));
        assertEquals(app().getString(R.string.purchased1), ShadowToast.getTextOfLatestToast());
        // The test checks there is exactly one record and takes it, whatever key it was stored
        // under.
        Map<?, ?> records = (Map<?, ?>) read("Kannada Purchase/buyer/100 Pack");
        assertEquals(1, records.size());
        Map<?, ?> record = (Map<?, ?>) records.values().iterator().next();
        assertEquals(Map.of("initial count", "5", "final count", "105", "Status", "Sucessfull"), record);
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("buyer", main.getStringExtra("uid"));
    }

    @Test
    public void failedSignatureShowsErrorAndLeavesCount() throws Exception {
        // The data is signed with a key the processor does not hold, so the purchase is refused:
        // error toast, count still 5 and no screen started.
        Purchase purchase = buy100("unpaid", false);
        assertEquals(app().getString(R.string.perror1), ShadowToast.getTextOfLatestToast());
        assertEquals("5", read("Kannada User/unpaid/count"));
        assertNull(next());

        // Going back from Purchase still starts MainActivity for the same uid.
        purchase.onBackPressed();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("unpaid", main.getStringExtra("uid"));
    }
}
