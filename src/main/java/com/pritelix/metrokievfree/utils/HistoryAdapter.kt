/*
 * A RecyclerView adapter over two lists fixed at construction: histories sets the row count and
 * order, while stations is only searched to turn ids into titles. onCreateViewHolder attaches one
 * click listener per holder, and onBindViewHolder rewrites both names each time the holder shows
 * another row. A tap reaches no callback here; it goes out on the default EventBus to whatever
 * subscriber is registered for DatabaseHolder.
 */
package com.pritelix.metrokievfree.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.db.FromToHistory
import com.pritelix.metrokievfree.model.MetroModel
import org.greenrobot.eventbus.EventBus

/**
 * One row per saved route: the From and To station names. Tapping a row
 * posts that route as a DatabaseHolder, which the main screen turns back into From and To.
 * Stations are looked up by metroId, the id FromToHistory stores.
 */
class HistoryAdapter(private val histories: List<FromToHistory>, private val stations: List<MetroModel>) :
    RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>() {

    class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val fromName: TextView = view.findViewById(R.id.fromName)
        val toName: TextView = view.findViewById(R.id.toName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.history_list_item, parent, false)
        val holder = HistoryViewHolder(view)
        view.setOnClickListener {
            // The position is read at tap time, because a recycled holder moves between rows.
            val position = holder.adapterPosition
            // NO_POSITION means the holder has no row at the moment, for example just after a
            // removal; the tap is then dropped instead of indexing histories with -1.
            if (position != RecyclerView.NO_POSITION) {
                EventBus.getDefault().post(DatabaseHolder(histories[position]))
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val history = histories[position]
        bindStation(holder.fromName, history.fromStation)
        bindStation(holder.toName, history.toStation)
    }

    override fun getItemCount(): Int = histories.size

    private fun bindStation(nameView: TextView, metroId: Int) {
        // A linear search. An id with no station, or a null title, sets empty text, so a recycled
        // holder never keeps the previous row's name.
        val station = stations.firstOrNull { it.metroId == metroId }
        nameView.text = station?.title.orEmpty()
    }
}
