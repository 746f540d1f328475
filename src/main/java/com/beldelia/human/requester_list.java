/*
 * Adapter that fills a list of transaction_details entries. For each row it inflates
 * provide_help_listview, shows the request type, landmark and comments, and loads the requested
 * image with Picasso. A new row view is inflated on every getView call; convertView is not reused.
 */
package com.beldelia.human;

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

public class requester_list extends ArrayAdapter<transaction_details> {

    private Activity context;
    /**
     * Holds the same list that is passed to the ArrayAdapter super constructor, so getCount and
     * getView read from one list.
     */
    private List<transaction_details>  transactionDetailsList;

    public requester_list(Activity context, List<transaction_details> transactionDetailsList) {
        super(context, R.layout.provide_help_listview, transactionDetailsList);
        this.context=context;
        this.transactionDetailsList=transactionDetailsList;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater=context.getLayoutInflater();
        View listviewitem  =inflater.inflate(R.layout.provide_help_listview,null,true);

        TextView tvrequesttype=listviewitem.findViewById(R.id.tvreqtype);
        TextView tvcomments=listviewitem.findViewById(R.id.tvcomments);
        TextView tvlandmark=listviewitem.findViewById(R.id.tvlandmark);
        ImageView  imgrequest=listviewitem.findViewById(R.id.imgreuest);

        transaction_details objrequestdetails=transactionDetailsList.get(position);

        tvrequesttype.setText(objrequestdetails.request_Type);
        tvlandmark.setText(objrequestdetails.landmark);
        tvcomments.setText(objrequestdetails.requested_Comments);
        // Loads asynchronously. A null or missing requested_image_url leaves the image view empty.
        Picasso.with(getContext()).load(objrequestdetails.getRequested_image_url()).into(imgrequest);

        return  listviewitem  ;
    }
}
