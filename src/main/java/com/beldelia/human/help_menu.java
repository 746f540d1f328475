package com.beldelia.human;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Home screen after sign-in. Swipe left (or the Ask Help button) opens request_help_menu; swipe
 * right (or the Provide Help button) opens provide_help_menu.
 */
public class help_menu extends AppCompatActivity implements View.OnClickListener {
    // How far, in pixels, a finger must travel sideways to count as a swipe.
    private static final int SWIPE_DISTANCE = 150;
    float downx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_menu);
        findViewById(R.id.btnaskhelp).setOnClickListener(this);
        findViewById(R.id.btnprovidehelp).setOnClickListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downx = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getX() - downx < -SWIPE_DISTANCE) {
                openmenu(request_help_menu.class);
                return true;
            } else if (event.getX() - downx > SWIPE_DISTANCE) {
                openmenu(provide_help_menu.class);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View view) {
        openmenu(view.getId() == R.id.btnaskhelp ? request_help_menu.class : provide_help_menu.class);
    }

    private void openmenu(Class<?> menu) {
        startActivity(new Intent(this, menu));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
