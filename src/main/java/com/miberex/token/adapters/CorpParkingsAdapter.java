/*
 * Binds corporate parking entries to list rows. Each row shows the receiver name or a default
 * title, plus the granted and expiry dates.
 */
package com.miberex.token.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miberex.token.R;
import com.miberex.token.volley.model.CorpParking;
import com.miberex.token.volley.model.Receiver;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CorpParkingsAdapter extends BaseRecycleAdapter<CorpParking, CorpParkingsAdapter.ViewHolder> {

    /**
     * Shows day, full month name and year in the default locale. One formatter instance is shared
     * by every bind.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());


    public CorpParkingsAdapter() {
        super(new ArrayList<CorpParking>());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_corp_parking, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CorpParking item = getItem(position);

        String name = null;
        Receiver receiver = item.getReceiver();
        if (receiver != null) {
            name = receiver.getName();
        }
        // Without a receiver name the title is the layout's "Parking".
        if (name != null && name.length() > 0) {
            holder.title.setText(name);
        } else {
            holder.title.setText(R.string.parking);
        }

        // The times are multiplied by 1000 to get milliseconds, and the long literal makes the
        // product long. For example, 86400 becomes 86,400,000 ms.
        Timestamp timestamp = new Timestamp(item.getGrantedAt() * 1000L);
        // The Timestamp only carries the milliseconds, and the Date wraps them for the formatter.
        Date date = new Date(timestamp.getTime());
        holder.textDateStart.setText(dateFormat.format(date));

        Timestamp expiryTimestamp = new Timestamp(item.getExpiresAt() * 1000L);
        Date expiryDate = new Date(expiryTimestamp.getTime());
        holder.textDateExpiry.setText(dateFormat.format(expiryDate));
    }


    class ViewHolder extends BaseRecycleAdapter.ViewHolder {

        TextView title;
        TextView textDateStart;
        TextView textDateExpiry;


        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            // The start and expiry dates go into the entry and exit text views.
            textDateStart = (TextView) itemView.findViewById(R.id.text_date_entry);
            textDateExpiry = (TextView) itemView.findViewById(R.id.text_date_exit);
        }
    }
}
