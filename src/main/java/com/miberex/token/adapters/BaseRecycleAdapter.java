/*
 * Base RecyclerView adapter that keeps its items in a list. Its add, replace and clear helpers
 * send matching change notifications, and its ViewHolder reports taps on a row through an optional
 * click interface.
 */
package com.miberex.token.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleAdapter<T, V extends BaseRecycleAdapter.ViewHolder> extends RecyclerView.Adapter<V> {

    public interface ItemClickInterface<T> {
        void onItemClick(T item);
    }

    protected ItemClickInterface clickInterface;

    protected List<T> objects = new ArrayList<>();
    /**
     * Copy of the constructor's items. setItems and the add methods leave it untouched, and clear
     * empties it.
     */
    protected List<T> originObjects;


    public BaseRecycleAdapter(List<T> objects) {
        this.objects.addAll(objects);
        originObjects = new ArrayList<>();
        originObjects.addAll(objects);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public void addItems(List<T> objects) {
        if (objects != null && objects.size() > 0) {
            int insertCount = 0;
            for (int i = 0, size = objects.size(); i < size; i++) {
                T object = objects.get(i);
                // Items already present by equals are skipped, including repeats within the same
                // call, since earlier ones were just appended.
                if (!this.objects.contains(object)) {
                    this.objects.add(object);
                    insertCount++;
                }
            }
            if (insertCount > 0) {
                // New items sit at the end, so the range starts at the new size minus the count.
                // For example, 5 items plus 3 offered with 1 duplicate gives insertCount 2 and
                // notifies positions 5 and 6.
                notifyItemRangeInserted(this.objects.size() - insertCount, insertCount);
            }
        }
    }

    public void addItem(T object) {
        // Unlike addItems, this makes no duplicate check.
        objects.add(object);
        notifyItemInserted(getItemCount() - 1);
    }

    public void setItems(List<T> objects) {
        this.objects.clear();
        if (objects != null) {
            this.objects.addAll(objects);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        objects.clear();
        originObjects.clear();
        notifyDataSetChanged();
    }

    public void setClickInterface(ItemClickInterface clickInterface) {
        this.clickInterface = clickInterface;
    }

    protected T getItem(int position) {
        return objects.get(position);
    }

    public int getPosition(T item) {
        // Returns the first index whose item equals the argument. When none matches, the result is
        // 0, the same as a match at the start.
        int foundIndex = 0;
        for (int i = 0; i < objects.size(); i++) {
            T listItem = objects.get(i);
            if (item.equals(listItem)) {
                foundIndex = i;
                break;
            }
        }
        return foundIndex;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            if (itemView != null) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            if (clickInterface != null) {
                // The tapped item is looked up by the holder's current adapter position.
                clickInterface.onItemClick(getItem(getAdapterPosition()));
            }
        }
    }
}
