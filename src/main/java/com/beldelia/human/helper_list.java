/*
 * Supplies the rows for a list of help requests: each row shows a request's type, landmark and
 * comments, plus an icon chosen from its type. The adapter keeps the list it is given and reads
 * entries from it by position.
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

import java.util.List;

public class helper_list extends ArrayAdapter<transaction_details> {
    private Activity context;
    private List<transaction_details> transactionDetailsList;

    public helper_list(Activity context, List<transaction_details> transactionDetailsList){
        super(context,R.layout.provide_help_listview, transactionDetailsList);
        this.context =context;
        this.transactionDetailsList=transactionDetailsList;
    }
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater layoutInflater = context.getLayoutInflater();
        View ListViewItem = layoutInflater.inflate(R.layout.provide_help_listview, null, true);
        TextView tvreqtype =ListViewItem.findViewById(R.id.tvreqtype);
        TextView tvcomments =ListViewItem.findViewById(R.id.tvcomments);
        TextView tvlandmark =ListViewItem.findViewById(R.id.tvlandmark);
        ImageView imgreuest=ListViewItem.findViewById(R.id.imgreuest);
        transaction_details requestModel = transactionDetailsList.get(position);
        tvreqtype.setText(requestModel.request_Type);
        tvlandmark.setText(requestModel.landmark);
        tvcomments.setText(requestModel.requested_Comments);

        // Only these five types set an icon; any other type leaves whatever image the layout
        // defines.
        switch (requestModel.request_Type){
            case "Food":imgreuest.setImageResource(R.drawable.food);
            break;
            case "Clothes":imgreuest.setImageResource(R.drawable.cloths);
                break;
            case "Ticket":imgreuest.setImageResource(R.drawable.ticket);
                break;
            case "Medicine":imgreuest.setImageResource(R.drawable.medicine);
                break;
            case "Blanket":imgreuest.setImageResource(R.drawable.blanket);
                break;
        }
        return ListViewItem;
    }
}
