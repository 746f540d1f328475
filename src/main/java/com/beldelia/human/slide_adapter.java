/*
 * Supplies the pages of a ViewPager from three parallel arrays. Each page inflates slide_layout
 * and fills its image, heading and description from the same index. getCount uses the heading
 * array's length, and instantiateItem reads the other two arrays at that same index, so all three
 * must keep the same length and order. The inflated view is added to the container and also
 * returned as the page key, which isViewFromObject compares against and destroyItem later removes.
 */
package com.beldelia.human;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class slide_adapter extends PagerAdapter {
    Context context;
    LayoutInflater layoutInflater;

    public slide_adapter(Context context){
        this.context=context;
    }

    /**
     * Index i pairs with heading i and description i; the five entries line up with the other two
     * arrays.
     */
    public int[] slide_images={
            R.drawable.loginscreen,
            R.drawable.userdetails,
            R.drawable.helpslide,
            R.drawable.points,
            R.drawable.finish

    };
    public String[] slide_headings={
            "Login",
            "Save your details",
            "Slide to choose",
            "Points to remember",
            "Tap on Finish!!"
    };
    public String[] slide_Description={

            "1. Select your Country \n" +
            "2. Enter your mobile number \n" +
            "3. Get Verification code \n" +
            "4. Wait for auto-Sign-in",

            "1. Please enter your nearest POPULAR/CROWDED landmark only. \n" +
            "2. It will be meeting point for both the parties. \n" +
            "3. Request consent from user before taking selfie & sharing it on social media",

            "Swipe Left/Right to switch between \n'Ask Help/Provide Help' Menu",

            "1. Make sure internet connection is always on. \n" +
            "2. We do not encourage any type of money transaction using this app. \n" +
            "3. Please read privacy policy in login page before continuing..",

            "Start now, It's your turn to make this world beautiful"

            };
    @Override
    public int getCount() {
        // The page count follows the headings alone, so with five headings the positions run from
        // 0 to 4.
        return slide_headings.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page key is the inflated view itself, so an identity check is enough.
        return view==o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container , int position) {
        // The inflater is looked up again on every page creation and stored in the field.
        layoutInflater =(LayoutInflater) context.getSystemService(context.getApplicationContext().LAYOUT_INFLATER_SERVICE);
        // Passing false stops the inflater from attaching the view itself, because addView below
        // attaches it.
        View view = layoutInflater.inflate(R.layout.slide_layout,container,false);
        ImageView slideimage = view.findViewById(R.id.imgheading);
        TextView slideheading = view.findViewById(R.id.tvheading);
        TextView slideDescription = view.findViewById(R.id.tvDesc);

        slideimage.setImageResource(slide_images[position]);
        slideheading.setText(slide_headings[position]);
        slideDescription.setText(slide_Description[position]);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container , int position , @NonNull Object o){
        // Removes the same view that instantiateItem added, received back here as the page key.
        container.removeView((LinearLayout)o);
    }
}
