/*
 * Adapts a list of transaction_details to list rows built from provide_help_listview. Each row
 * shows the request type, landmark and comments, plus the accepted-side image loaded by Picasso.
 * The list is handed to ArrayAdapter and also kept in a field, and getView reads rows from that
 * field by position.
 */
package com.beldelia.human;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class transaction_details_helper_list extends ArrayAdapter<transaction_details> {
    private Activity context;
    private List<transaction_details> transactionDetailsList;

    public transaction_details_helper_list(Activity context,List<transaction_details> transactionDetailsList){
        super(context,R.layout.provide_help_listview,transactionDetailsList);
        this.context=context;
        this.transactionDetailsList=transactionDetailsList;
    }
    /**
     * A new row is inflated on every call, so the convertview passed back for reuse goes unused.
     * The null parent means the layout's root parameters are not applied, and the labels use fixed
     * English prefixes, which is why the SetTextI18n lint warning is suppressed.
     */
    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertview, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.provide_help_listview,null,true);
        TextView requestvaluetv = view.findViewById(R.id.tvreqtype);
        TextView commentsvaluetv = view.findViewById(R.id.tvcomments);
        TextView landmarkvaluetv = view.findViewById(R.id.tvlandmark);
        ImageView imge = view.findViewById(R.id.imgreuest);

        transaction_details transactionDetails = transactionDetailsList.get(position);

        requestvaluetv.setText(transactionDetails.request_Type);
        landmarkvaluetv.setText("Landmark : "+transactionDetails.landmark);
        commentsvaluetv.setText("Details: "+transactionDetails.requested_Comments);
        // Picasso loads accepted_image_url into the row's image after the text fields are already
        // set.
        Picasso.with(getContext()).load(transactionDetails.getAccepted_image_url()).into(imge);


        return view;
    }
}
