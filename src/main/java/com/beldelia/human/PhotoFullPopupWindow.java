package com.beldelia.human;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.squareup.picasso.Picasso;

/**
 * Shows an image full size over the screen: the bitmap when one is given, else the image at the
 * URL. A tap closes it.
 */
public class PhotoFullPopupWindow extends PopupWindow {

    public PhotoFullPopupWindow(Context context, int layout, View anchor, String imageUrl, Bitmap bitmap) {
        super(LayoutInflater.from(context).inflate(layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView photo = getContentView().findViewById(R.id.imgphotofull);
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
        } else {
            Picasso.with(context).load(imageUrl).into(photo);
        }
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
