package com.beldelia.human;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tells how to reach the app's makers.
 */
public class contact_us extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
    }
}
