/*
 * Keeps log lines in memory, newest first, and draws each one as a small-text TextView built in
 * code, with no layout file. addItem is the only way lines get in, and none are ever removed, so
 * the list grows for as long as the adapter lives.
 */
package com.miberex.token.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Log lines of the open-gate screen. The newest line is item 0, which a reversed layout shows at
 * the bottom.
 */
public class LogsAdapter extends RecyclerView.Adapter<LogsAdapter.ViewHolder> {

    private final List<String> lines = new ArrayList<>();

    public void addItem(String line) {
        // Inserting at the front and reporting only position 0 lets the existing rows shift down
        // without a full rebind.
        lines.add(0, line);
        notifyItemInserted(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setTextSize(12);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(lines.get(position));
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(TextView view) {
            super(view);
        }
    }
}
