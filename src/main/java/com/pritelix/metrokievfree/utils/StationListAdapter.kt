/*
 * Lists a route's stations as RecyclerView rows, each with a coloured line dot and a status icon.
 * Some rows also show a five-wagon strip that highlights which wagons to ride. getItemViewType
 * picks the wagon layout for the first row, unless it is a transfer start, and for every row that
 * follows a transfer. onCreateViewHolder inflates the matching holder. onBindViewHolder finds the
 * station where the current stretch ends, either the next CHANGE_FIRST or the final station, and
 * passes it to bindWithExit. Wagon numbers are mirrored with 6 - n when the route runs toward a
 * lower lineIndex.
 */
package com.pritelix.metrokievfree.utils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.model.MetroModel

/**
 * fromToList is the route in travel order. When trainNumber is null, wagon hints come from the
 * stations' exits instead.
 */
class StationListAdapter(private val fromToList: ArrayList<MetroModel>, private val trainNumber: Int?) : RecyclerView.Adapter<StationListAdapter.StationViewHolder>() {

    open class StationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val stationNameView: TextView = itemView.findViewById<TextView>(R.id.stationName)
        private val lineColorView: ImageView = itemView.findViewById<ImageView>(R.id.lineColor)

        /**
         * Line ids 1, 2 and 3 get red, blue and green dots; any other id sets no background.
         */
        fun bindStation(metroModel: MetroModel) {
            stationNameView.text = metroModel.title

            // Dot colour by line number
            when (metroModel.lineId) {
                1 -> {
                    lineColorView.setBackgroundResource(R.drawable.ic_dot_red_24dp)
                }
                2 -> {
                    lineColorView.setBackgroundResource(R.drawable.ic_dot_blue_24dp)
                }
                3 -> {
                    lineColorView.setBackgroundResource(R.drawable.ic_dot_green_24dp)
                }
            }

            // A null isStarred counts as starred, and a starred station shows the location icon
            // whatever its status.
            if (metroModel.isStarred != false) {
                lineColorView.setImageResource(R.drawable.map_myloc)
            } else {
                // Statuses not listed here leave the image unchanged.
                when (metroModel.status) {
                    MetroModel.Status.CHANGE_FIRST ->
                        lineColorView.setImageResource(R.drawable.map_change)
                    MetroModel.Status.CHANGE_SECOND ->
                        lineColorView.setImageResource(R.drawable.map_change)
                    MetroModel.Status.DESTINATION ->
                        lineColorView.setImageResource(R.drawable.map_dest)
                    MetroModel.Status.EMPTY ->
                        lineColorView.setImageResource(android.R.color.transparent)
                    else -> {}
                }
            }
        }

        /**
         * Does nothing in the plain holder; only type-1 rows, which use
         * StationWithTrainViewHolder, call it.
         */
        open fun bindWithExit(metroModel: MetroModel, nextExitStation: MetroModel, transfer: Boolean) {}
    }

    class StationWithTrainViewHolder(view: View, private val trainNumber: Int?) : StationViewHolder(view) {
        private val wagon1Image: ImageView = itemView.findViewById<ImageView>(R.id.wagon1)
        private val wagon2Image: ImageView = itemView.findViewById<ImageView>(R.id.wagon2)
        private val wagon3Image: ImageView = itemView.findViewById<ImageView>(R.id.wagon3)
        private val wagon4Image: ImageView = itemView.findViewById<ImageView>(R.id.wagon4)
        private val wagon5Image: ImageView = itemView.findViewById<ImageView>(R.id.wagon5)

        /**
         * Keeps only TRANSFER exits when forTransfers is true, and only EXIT exits otherwise. Each
         * number is mirrored when not on the left side, and repeats are dropped in first-seen
         * order; for example, exits at wagons 2 and 4 on the right side give [4, 2].
         */
        private fun collectWagonNumbers(metroModel: MetroModel, leftSide: Boolean, forTransfers: Boolean): List<Int> {
            val wagonList = mutableListOf<Int>()
            for (exit in metroModel.exits) {
                val filter = if (forTransfers) exit.type == ExitModel.ExitType.TRANSFER else exit.type == ExitModel.ExitType.EXIT
                if (filter) {
                    val wagonNumber = if (leftSide) exit.wagonNumber else 6 - exit.wagonNumber
                    if (!wagonList.contains(wagonNumber)) {
                        wagonList.add(wagonNumber)
                    }
                }
            }
            return wagonList
        }

        /**
         * All five icons are reset to white first, so a reused holder shows no highlights from an
         * earlier row. Numbers outside 1 to 5 are ignored. Wagon 5 uses the "first" icon variant.
         */
        private fun applyWagonIcons(wagonNumbers: List<Int>) {
            wagon1Image.setImageResource(R.drawable.ic_wagon_white)
            wagon2Image.setImageResource(R.drawable.ic_wagon_white)
            wagon3Image.setImageResource(R.drawable.ic_wagon_white)
            wagon4Image.setImageResource(R.drawable.ic_wagon_white)
            wagon5Image.setImageResource(R.drawable.ic_wagon_first_white)
            wagonNumbers.forEach {
                when (it) {
                    1 -> wagon1Image.setImageResource(R.drawable.ic_wagon_blue)
                    2 -> wagon2Image.setImageResource(R.drawable.ic_wagon_blue)
                    3 -> wagon3Image.setImageResource(R.drawable.ic_wagon_blue)
                    4 -> wagon4Image.setImageResource(R.drawable.ic_wagon_blue)
                    5 -> wagon5Image.setImageResource(R.drawable.ic_wagon_first_blue)
                }
            }
        }

        /**
         * Example: lineIndex 3 toward 7 gives leftSide true, so numbers are kept; 7 toward 3 gives
         * false, so numbers are mirrored.
         */
        override fun bindWithExit(metroModel: MetroModel, nextExitStation: MetroModel, transfer: Boolean) {
            bindStation(metroModel)
            // Compares lineIndex of this station and the exit station to pick the side, which then
            // feeds the 6 - n mirroring.
            val leftSide = metroModel.lineIndex < nextExitStation.lineIndex
            // The chosen train number is used only when the stretch ends at the final station, not
            // at a transfer. For example, train 2 with leftSide false highlights wagon 4.
            if (trainNumber != null && !transfer) {
                // Figure out wagon number by train number selected
                val wagonNumber = if (leftSide) trainNumber else 6 - trainNumber
                applyWagonIcons(listOf(wagonNumber))
            } else {
                val exitWagonNumbers = collectWagonNumbers(nextExitStation, leftSide, transfer)
                applyWagonIcons(exitWagonNumbers)
            }
        }
    }

    override fun onBindViewHolder(holder: StationViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                holder.bindStation(fromToList[position])
            }
            1 -> {
                // Takes the first CHANGE_FIRST station after this row. For example, in [A, B,
                // C(CHANGE_FIRST), D(CHANGE_SECOND), E], row 0 gets C with transfer true, while
                // row 3 finds none and gets E with transfer false.
                val nextExitStation = fromToList
                        .firstOrNull { it.status == MetroModel.Status.CHANGE_FIRST && fromToList.indexOf(it) > position }
                val transferExit = nextExitStation != null
                val exitStation = nextExitStation ?: fromToList.last()
                holder.bindWithExit(fromToList[position], exitStation, transferExit)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StationViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.station_list_item, parent, false)
            StationViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.station_list_item_with_train, parent, false)
            StationWithTrainViewHolder(view, trainNumber)
        }
    }

    override fun getItemCount(): Int = fromToList.size

    // 1: row with wagon hints, 0: plain station row
    override fun getItemViewType(position: Int): Int {
        // Row 0 is plain only when the route begins with a transfer. Any other row gets the wagon
        // strip only when its status is CHANGE_SECOND.
        return if (position == 0) {
            if (fromToList[position].status != MetroModel.Status.CHANGE_FIRST) 1 else 0
        } else {
            if (fromToList[position].status == MetroModel.Status.CHANGE_SECOND) 1 else 0
        }
    }
}
