/*
 * Shows the help slides from SliderAdapter in a pager, and its next button closes the screen; when
 * started with the "vall" extra set to 11, it first starts GoogleSign.
 */
package com.torvivan.textscannerkannada;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

public class Help extends AppCompatActivity {

    ViewPager viewPager;
    Button next;
    int vall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        vall = getIntent().getIntExtra("vall", 0);

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new SliderAdapter(this));

        next = findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any other value, including the default 0 when no extra is given, only closes
                // help and returns to the screen below.
                if (vall == 11) {
                    Intent i = new Intent(Help.this, GoogleSign.class);
                    startActivity(i);
                }
                finish();
            }
        });
    }
}
