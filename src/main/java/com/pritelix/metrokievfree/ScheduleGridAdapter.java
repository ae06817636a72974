/*
 * Shows a list of times as HH:mm cells in a GridView. Each time later than now is drawn gray, and
 * every other time is drawn faded gray. The first bind of an upcoming cell other than cell 0
 * schedules one scroll to that cell. initialScrollDone then blocks further scrolls for the life of
 * the adapter.
 */
package com.pritelix.metrokievfree;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScheduleGridAdapter extends BaseAdapter {
    /**
     * Kept by reference. getView compares each entry with the current time on every bind, so a
     * cell's colour can change when the grid redraws later.
     */
    private List<Date> dates;
    private Context context;
    private SimpleDateFormat timeFormat;
    /**
     * Becomes true after the first scroll, or when cell 0 is already upcoming. It is never reset.
     */
    private boolean initialScrollDone;

    public ScheduleGridAdapter(Context context, List<Date> dates) {
        this.context = context;
        this.dates = dates;
        timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup parent) {
        TextView textView;

        if (view == null) {
            textView = (TextView) View.inflate(context, R.layout.schedule_grid_item, null);
        } else {
            textView = (TextView) view;
        }
        // A recycled view still shows another position, so colour and time are set on every call.
        if (dates.get(position).after(new Date())) {
            textView.setTextColor(Color.GRAY);

            // When the very first time is already upcoming there is nothing to scroll to, so the
            // flag is set without scheduling a scroll.
            if (position == 0) {
                initialScrollDone = true;
            }

            // scroll once to the first upcoming time
            if (!initialScrollDone) {
                Runnable r = new Runnable() {
                    public void run() {
                        parent.requestFocusFromTouch();
                        ((GridView) parent).setSelection(position);
                    }
                };
                // Runs 200 ms later on the grid's message queue. The parent is cast to GridView
                // there, so this adapter must only back a GridView.
                parent.postDelayed(r, 200);
                initialScrollDone = true;
            }
        } else {
            // Alpha 150 of 255 leaves past times about 59% opaque.
            textView.setTextColor(androidx.core.graphics.ColorUtils.setAlphaComponent(Color.GRAY, 150));
        }
        textView.setText(timeFormat.format(dates.get(position)));

        return textView;
    }
}
