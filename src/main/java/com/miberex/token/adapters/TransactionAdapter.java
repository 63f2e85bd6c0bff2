/*
 * Binds transactions into list rows built from one layout, with the items held by
 * BaseRecycleAdapter, which starts from an empty list. Each bind fills in the title, device name,
 * paid amount, entry and exit times and an optional commission. setCommission decides whether the
 * commission views appear.
 */
package com.miberex.token.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miberex.token.R;
import com.miberex.token.volley.model.Transaction;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class TransactionAdapter extends BaseRecycleAdapter<Transaction, TransactionAdapter.ViewHolder> {
    @NonNull
    private Context context;
    private NumberFormat numberFormat;

    public TransactionAdapter(@NonNull Context context) {
        super(new ArrayList<>());
        this.context = context;
        this.numberFormat = NumberFormat.getCurrencyInstance();
    }

    @Override
    public TransactionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_transaction, parent, false);
        return new TransactionAdapter.ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(TransactionAdapter.ViewHolder holder, int position) {
        Transaction item = getItem(position);
        // textDateEntry is written again below with the formatted start time, and that second
        // value is the one that stays shown.
        holder.textDateEntry.setText(DateUtils.formatDateRange(context, item.getStartedAt(), item.getEndedAt(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
        holder.deviceName.setText(item.getDeviceName());
        holder.cost.setText(item.getAmountPaid());


        String receiverName = item.getReceiverName();
        // A null or empty receiver name shows the layout's "Parking" title.
        if(receiverName != null && receiverName.length() > 0) {
            holder.title.setText(receiverName);
        } else {
            holder.title.setText(R.string.parking);
        }

        // Start and end are treated as seconds since the epoch and multiplied by 1000 to get
        // milliseconds, so a value of 1 becomes 1000 ms. They are formatted as "dd/MM/yy HH:mm"
        // with US digits in the device's default time zone.
        Timestamp stamp = new Timestamp(item.getStartedAt() * 1000L);
        Date dateStart = new Date(stamp.getTime());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US);
        holder.textDateEntry.setText(dateFormat.format(dateStart));

        // An end time of 0 or less counts as not yet ended and shows the no-exit text.
        if (item.getEndedAt() > 0L) {
            Timestamp stampEnd = new Timestamp(item.getEndedAt() * 1000L);
            Date dateEnd = new Date(stampEnd.getTime());
            holder.textDateExit.setText(dateFormat.format(dateEnd));
        } else {
            holder.textDateExit.setText(context.getString(R.string.no_exit));
        }

        setCommission(holder, item);
    }

    /**
     * Parses the commission text as a float. A null, empty or non-numeric value throws, the
     * exception is swallowed, and the value stays 0. For example, "0.500" parses to 0.5 and shows
     * the views with the original text "0.500", while "0" or "abc" hides the title, value and
     * currency.
     */
    private void setCommission(@NonNull TransactionAdapter.ViewHolder holder, @NonNull Transaction transaction){
        float commission = 0f;
        try {
            commission = Float.parseFloat(transaction.getCommission());
        } catch (Exception ex){

        }

        if(commission == 0f){
            holder.commissionTitle.setVisibility(View.GONE);
            holder.commission.setVisibility(View.GONE);
            holder.commissionCurrency.setVisibility(View.GONE);
        } else {
            holder.commissionTitle.setVisibility(View.VISIBLE);
            holder.commission.setVisibility(View.VISIBLE);
            holder.commissionCurrency.setVisibility(View.VISIBLE);
            holder.commission.setText(transaction.getCommission());
        }

    }

    /**
     * Looks up every row view once, when the holder is created, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends BaseRecycleAdapter.ViewHolder {
        TextView title;
        TextView textDateEntry;
        TextView textDateExit;
        TextView deviceName;
        TextView cost;
        TextView commission;
        TextView commissionTitle;
        TextView commissionCurrency;

        public ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            textDateEntry = (TextView) itemView.findViewById(R.id.text_date_entry);
            textDateExit = (TextView) itemView.findViewById(R.id.text_date_exit);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            cost = (TextView) itemView.findViewById(R.id.cost);
            commission = (TextView) itemView.findViewById(R.id.cost_commission);
            commissionTitle = (TextView) itemView.findViewById(R.id.text_commission);
            commissionCurrency = (TextView) itemView.findViewById(R.id.commission_currency_holder);
        }
    }
}
