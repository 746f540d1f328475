/*
 * Runs the onboarding slides: a ViewPager backed by slide_adapter, a row of dot indicators rebuilt
 * on every page change, and two buttons whose labels and visibility follow the current page.
 * Pressing the next button acts only when its label reads Finish, which happens on the last page.
 * It then opens login_screen in a cleared task.
 */
package com.beldelia.human;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class user_education extends AppCompatActivity implements View.OnClickListener {
    private ViewPager mSlideViewPager;
    private LinearLayout mDotLayout;

    Button prevbutton,nextbutton;
    private TextView[] mdots;

    private slide_adapter slideAdapter;

    private int current_page;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_education);

        mSlideViewPager = findViewById(R.id.slideviewpager);
        mDotLayout = findViewById(R.id.dotslayout);
        slideAdapter = new slide_adapter(this);
        mSlideViewPager.setAdapter(slideAdapter);

        prevbutton=findViewById(R.id.buttonback);
        nextbutton=findViewById(R.id.buttonnext);
        prevbutton.setOnClickListener(this);
        nextbutton.setOnClickListener(this);

        // onPageSelected does not fire for the first page shown, so the dots for page 0 are drawn
        // here. The buttons keep their layout-defined state until the first page change.
        addDotsIndicator(0);

        mSlideViewPager.addOnPageChangeListener(viewListner);
    }
    public void addDotsIndicator(int position){
        // Five dots match the five slides; a position of five or more makes the highlight line
        // below throw.
        mdots = new TextView[5];
        // Old dots are removed first, so each call leaves exactly five in the layout.
        mDotLayout.removeAllViews();
        for(int i=0;i<mdots.length;i++){
            mdots[i]=new TextView(this);
            mdots[i].setText(Html.fromHtml("&#8226;"));
            mdots[i].setTextSize(35);
            mdots[i].setTextColor(getResources().getColor(R.color.transperant_white));

            mDotLayout.addView(mdots[i]);
        }
        if(mdots.length>0){
            mdots[position].setTextColor(getResources().getColor(R.color.colorAccent));
        }
    }
    ViewPager.OnPageChangeListener viewListner=new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            addDotsIndicator(i);
            current_page=i;
            // Page 0 hides the back button, page 4 (mdots.length - 1) relabels next as Finish, and
            // pages 1 to 3 show both swipe labels.
            if (i == 0){
                nextbutton.setEnabled(true);
                prevbutton.setEnabled(false);
                prevbutton.setVisibility(View.INVISIBLE);
                nextbutton.setText("Swipe Right");
                prevbutton.setText("");
            }else if (i == mdots.length - 1){
                nextbutton.setEnabled(true);
                prevbutton.setEnabled(true);
                prevbutton.setVisibility(View.VISIBLE);
                nextbutton.setText("Finish");
                prevbutton.setText("Swipe Left");
            }else{
                nextbutton.setEnabled(true);
                prevbutton.setEnabled(true);
                prevbutton.setVisibility(View.VISIBLE);
                nextbutton.setText("Swipe Right");
                prevbutton.setText("Swipe Left");
            }

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.buttonnext:
                // The last page is recognized by the button text, so the Finish label here and in
                // onPageSelected must match. Clicks on prevbutton, and on next before the last
                // page, fall through with no action.
                if (nextbutton.getText().toString().equals("Finish")){
                    Intent intent = new Intent(this,login_screen.class);
                    // Clearing the task leaves login_screen as the only activity, so Back cannot
                    // return to the slides.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                    break;
                }
        }
    }
}
