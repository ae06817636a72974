/*
 * Supplies MetroModel suggestions to an autocomplete field, matching the typed text against each
 * title case-insensitively anywhere in the string. The Filter from getFilter builds a fresh list
 * of matches on each pass, and publishResults swaps it into filteredItems. getCount, getItem and
 * getView all read filteredItems rather than the list given to the constructor. When a suggestion
 * is picked, convertResultToString turns it back into its title for the text field.
 */
package com.pritelix.metrokievfree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelix.metrokievfree.model.MetroModel;

import java.util.ArrayList;
import java.util.List;

public class MetroAutoCompleteAdapter extends ArrayAdapter<MetroModel> {
    /**
     * Full source list. The constructor replaces this empty default with the caller's list, kept
     * by reference, so later changes to that list show up in the next filter pass.
     */
    private List<MetroModel> items = new ArrayList<>();
    /**
     * Currently visible subset. It stays null until publishResults first runs, so getCount,
     * getItem and getView depend on a filter pass having happened.
     */
    private ArrayList<MetroModel> filteredItems;
    /**
     * Created on the first getFilter call and reused for every later call.
     */
    private AutoCompleteFilter filter;

    public MetroAutoCompleteAdapter(Context context, int layoutResourceId, List<MetroModel> items) {
        super(context, layoutResourceId, items);
        this.items = items;
    }

    @Override
    public MetroModel getItem(int index) {
        return filteredItems.get(index);
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    private class AutoCompleteFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // A chosen suggestion goes into the text field as its title, not as the object's
            // toString.
            return ((MetroModel) resultValue).getTitle();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty query returns a copy of every item, so the whole list is offered.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<MetroModel> list = new ArrayList<>(items);
                results.values = list;
                results.count = list.size();
            } else {
                // Both the pattern and each title are lowercased before contains, so the query
                // "TRAL" matches the title "Central".
                String filterPattern = constraint.toString().toLowerCase();

                final List<MetroModel> list = items;

                final int count = list.size();

                // Sized for the worst case, where every item matches.
                final ArrayList<MetroModel> matches = new ArrayList<>(count);
                MetroModel filterableItem;

                for (int i = 0; i < count; i++) {
                    filterableItem = list.get(i);
                    if (filterableItem.getTitle().toLowerCase().contains(filterPattern)) {
                        matches.add(filterableItem);
                    }
                }

                results.values = matches;
                results.count = matches.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredItems = (ArrayList<MetroModel>) results.values;

            // A non-empty result redraws the list. Zero matches marks the adapter's data invalid
            // instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new AutoCompleteFilter();
        }

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflates only when no recycled view is offered. A reused row is overwritten below with
        // this position's title and icon.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.autocomplete_layout, parent, false);
        }

        MetroModel item = filteredItems.get(position);
        String title = item.getTitle();

        TextView textView = convertView.findViewById(R.id.txt);
        textView.setText(title);

        ImageView imgView = convertView.findViewById(R.id.icon);
        // getIconRes() is used directly as the drawable resource id for the icon.
        imgView.setImageResource(item.getIconRes());
        return convertView;
    }
}
