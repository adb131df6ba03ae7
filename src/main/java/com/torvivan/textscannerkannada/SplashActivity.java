/*
 * Shows a splash screen for two seconds, then routes the user. On the first launch it goes to
 * Help; afterwards it goes to MainActivity if Firebase has a signed-in user, or to GoogleSign if
 * not. A background thread does the wait and then posts isFirstTime to the UI thread, and
 * onDestroy interrupts that thread so a closed splash does not navigate. A flag in shared
 * preferences records that the first launch has happened.
 */
package com.torvivan.textscannerkannada;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class SplashActivity extends Activity {

    private Thread splashthread;
    FirebaseUser currentFirebaseUser;
    /**
     * Stays null until isFirstTime reads the preference, so the routing runs at most once per
     * instance.
     */
    private Boolean firstTime = null;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Read once here; the routing after the wait uses this value, not the user at the moment
        // the wait ends.
        currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();


        // Both branches start the same two-second wait followed by the same routing, so network
        // state does not change the outcome.
        if (isNetworkConnected()) {

            splashthread = new Thread()
            {

                public void run() {
                    try {
                        // wait needs the thread's own monitor, so it is held here. The call
                        // returns after 2000 ms or throws if the thread is interrupted.
                        synchronized (this)
                        {
                            // Wait given period of time
                            wait(2000);
                        }
                    }

                    catch (InterruptedException ex) {
                        // Interrupted by onDestroy, so the thread exits without routing.
                        return;
                    }

                    runOnUiThread(new Runnable() {

                        public void run() {
                            isFirstTime();

                        }
                    });
                }
            };
            splashthread.start();
        }


        else {


            splashthread = new Thread()
            {

                public void run() {
                    try {
                        synchronized (this)
                        {

                            // Wait given period of time
                            wait(2000);
                        }
                    }
                    catch (InterruptedException ex) {
                        return;
                    }

                    runOnUiThread(new Runnable() {

                        public void run() {
                            isFirstTime();

                        }
                    });
                }
            };
            splashthread.start();

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends a pending wait so that isFirstTime is not posted after this screen is gone.
        splashthread.interrupt();
    }


    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Only checks that an active network is reported; it does not check whether that network
        // is connected.
        return ni != null;
    }


    private void isFirstTime()
    {
        if (firstTime == null)
        {
            SharedPreferences mPrefs = getSharedPreferences("first_time", MODE_PRIVATE);
            firstTime = mPrefs.getBoolean("firstTime", true);
            if (firstTime)
            {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean("firstTime", false);
                // commit writes synchronously, so the flag is stored before Help starts and later
                // launches take the else branch.
                editor.commit();

                finish();
                Intent i=new Intent(this,Help.class);
                i.putExtra("vall",11);
                startActivity(i);
            }
            else
            {
                // The splash finishes before the next screen starts, so pressing Back does not
                // return to it.
                finish();
                if(currentFirebaseUser!=null){
                    Intent i=new Intent(this,MainActivity.class);
                    startActivity(i);
                }
                else{

                    Intent i=new Intent(this,GoogleSign.class);
                    startActivity(i);

                }





            }
        }
    }



}
