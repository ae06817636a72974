/*
 * Binds StationNames items to RecyclerView rows and turns row taps into adapter positions for one
 * optional listener. The owner looks up the tapped item by that position in the same list it
 * passed to the constructor. Rows are built from news_list_item, and each bind copies three
 * strings from the item at that index.
 */
package com.pritelix.metrokievfree;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelix.metrokievfree.model.StationNames;

import java.util.List;

/**
 * Shows StationNames as news rows: title, date and description. The list is kept by reference, not
 * copied.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {
    private List<StationNames> items;
    private OnItemClickListener listener;

    /**
     * Holds the three text views found once per row, so binding does no view lookups.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView dateView;
        TextView descriptionView;

        NewsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            dateView = itemView.findViewById(R.id.date);
            descriptionView = itemView.findViewById(R.id.description);
            // The holder is itself the click listener, set once when the row is created rather
            // than on every bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // -1 means the row is no longer bound to an adapter position. Such taps are dropped,
            // as are taps made while no listener is set.
            int position = getAdapterPosition();
            if (listener != null && position != -1) {
                listener.onItemClick(position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    NewsListAdapter(List<StationNames> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.dateView.setText(items.get(position).getDate());
        holder.descriptionView.setText(items.get(position).getDescription());
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
        return new NewsViewHolder(view);
    }

    /**
     * Replaces any earlier listener. Passing null turns tap reporting off.
     */
    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size, so the list must not shrink without the adapter
        // being told.
        return items.size();
    }
}
