/*
 * Builds rows with the same layout and text as transaction_details_helper_list, but takes the row
 * image from requested_image_url. Rows are read by position from the list kept in the constructor.
 * That same list is what ArrayAdapter counts, so the row count and the rows read stay in step only
 * while that single list object is shared.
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

public class transaction_details_list extends ArrayAdapter<transaction_details> {

    private Activity context;
    private List<transaction_details> transactionDetailsList;

    public transaction_details_list(Activity context,List<transaction_details> transactionDetailsList){
        super(context,R.layout.provide_help_listview,transactionDetailsList);
        this.context=context;
        this.transactionDetailsList=transactionDetailsList;
    }

    /**
     * Each call inflates a fresh row without reusing convertview. The labels get fixed English
     * prefixes, which is why the SetTextI18n lint warning is suppressed.
     */
    @SuppressLint("SetTextI18n")
    @NonNull
    @Override
    public View getView(int position,@Nullable View convertview,@NonNull ViewGroup parent){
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
        // Picasso fetches the requester's image URL into the row after this method returns.
        Picasso.with(getContext()).load(transactionDetails.getRequested_image_url()).into(imge);
        return  view;
    }
}
