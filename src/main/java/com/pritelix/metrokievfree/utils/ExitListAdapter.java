/*
 * Shows ExitModel rows, each with a station name in the current app language and the exit number,
 * and reports taps by position through OnExitClickListener. The adapter keeps the caller's list
 * itself, so any change to that list must be followed by a notify call before the rows update.
 */
package com.pritelix.metrokievfree.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelix.metrokievfree.R;
import com.pritelix.metrokievfree.model.ExitModel;

import java.util.ArrayList;

public class ExitListAdapter extends RecyclerView.Adapter<ExitListAdapter.ExitViewHolder> {
    /**
     * Held by reference; its size is read on every getItemCount call.
     */
    private ArrayList<ExitModel> exits;
    private final OnExitClickListener listener;

    public ExitListAdapter(ArrayList<ExitModel> exits, OnExitClickListener listener) {
        this.exits = exits;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ExitViewHolder holder, int position) {
        holder.bind(exits.get(position));
    }

    @Override
    public ExitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches item views itself.
        return new ExitViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exit_list_item, parent, false), listener);
    }

    @Override
    public int getItemCount() {
        return exits.size();
    }

    public static class ExitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView stationNameView;
        private TextView exitNumberView;
        private OnExitClickListener listener;

        /**
         * The whole row is the click target, and every holder shares the same listener.
         */
        private ExitViewHolder(View itemView, OnExitClickListener listener) {
            super(itemView);
            stationNameView = itemView.findViewById(R.id.stationName);
            exitNumberView = itemView.findViewById(R.id.exitNumber);

            itemView.setOnClickListener(this);
            this.listener = listener;
        }

        void bind(ExitModel exitModel) {
            String station = "";
            // "ru" and "uk" select the matching name; any other language code falls back to
            // English.
            String lang = LocaleHelper.getLanguage(stationNameView.getContext());
            switch (lang) {
                case "ru":
                    station = exitModel.getNameRu();
                    break;
                case "uk":
                    station = exitModel.getNameUk();
                    break;
                default:
                    station = exitModel.getNameEn();
                    break;
            }
            stationNameView.setText(station);
            // The id is turned into text because setText with a bare int would treat it as a
            // string resource id.
            exitNumberView.setText(String.valueOf(exitModel.getExitId()));
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION is returned while a row is being removed or before layout, so such taps
            // are ignored.
            int pos = getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) {
                listener.onExitClick(pos);
            }
        }
    }

    /**
     * Receives the adapter position, which the caller maps back to its own list.
     */
    public interface OnExitClickListener {
        void onExitClick(int position);
    }
}
