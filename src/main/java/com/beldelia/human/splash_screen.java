/*
 * Shows a splash layout with an animation on two text views, then after five seconds opens a
 * screen chosen by launch count. On the first launch it opens the onboarding slides, and on later
 * launches it opens the login screen. The first-launch flag is read from and written to the
 * private "prefs" file before the wait begins. A background thread does the waiting, then starts
 * the chosen activity and finishes the splash.
 */
package com.beldelia.human;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class splash_screen extends AppCompatActivity {

    TextView textView1,textView2;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);

        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        //splash_screen_transition.xml
        Animation splash_screen_transition = AnimationUtils.loadAnimation(this,R.anim.splash_screen_transition);
        textView1.startAnimation(splash_screen_transition);
        textView2.startAnimation(splash_screen_transition);
        //check if its a firsttime app start and set correct intent
        if(getSharedPreferences("prefs",MODE_PRIVATE).getBoolean("firststart",true)){
            SharedPreferences.Editor editor = getSharedPreferences("prefs",MODE_PRIVATE).edit();
            // The flag is cleared at once, before the delay, so every later launch takes the login
            // branch.
            editor.putBoolean("firststart",false);
            editor.apply();
            intent=new Intent(this,user_education.class);
        }else{
            intent = new Intent(this,login_screen.class);
        }


        Thread thread = new Thread(){
            public void run(){
                try {
                    // Waits five seconds (1000 ms times 5); the finally block runs whether the
                    // sleep completes or is interrupted.
                    sleep(1000*5);

                }catch (InterruptedException iE){
                    iE.printStackTrace();
                }finally {
                    // Nothing opens once the user has left the splash with Back.
                    if (!isFinishing()) {
                        startActivity(intent);
                    }
                    finish();
                }
            }
        };
        thread.start();
    }
}
