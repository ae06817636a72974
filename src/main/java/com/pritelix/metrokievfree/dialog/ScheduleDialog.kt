/*
 * Shows a timetable grid for one station and lets the user switch direction and pick a time.
 * newInstance stores the model, the two terminal names and the direction flag in the arguments.
 * onCreateDialog restores these, preferring saved state, and then re-applies any saved timestamp
 * arrays to the model's lists. In onViewCreated, the isForward flag decides both the grid's list
 * (departures or arrivals) and which terminal name is shown. The direction button flips that flag
 * and rebuilds the grid. A grid tap only records a time; the select button passes it on and closes
 * the dialog.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.ScheduleGridAdapter
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.utils.Analytics
import java.util.Date

/**
 * Shows departure times for one direction of a line and passes the picked time to
 * mainListener.onDateChanged.
 */
class ScheduleDialog : MainDialog() {

    private lateinit var metro: MetroModel
    private lateinit var firstInLineName: String
    private lateinit var lastInLineName: String
    /**
     * True means the grid shows departures with lastInLineName as the label. False means arrivals
     * with firstInLineName.
     */
    private var isForward = true

    companion object {
        fun newInstance(
            metroModel: MetroModel,
            firstInLineName: String,
            lastInLineName: String,
            isForward: Boolean
        ):
                ScheduleDialog {
            val fragment = ScheduleDialog()
            val args = Bundle()
            args.putParcelable("metroKey", metroModel)
            args.putString("firstInLineName", firstInLineName)
            args.putString("lastInLineName", lastInLineName)
            args.putBoolean("isForwardKey", isForward)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.let { hostActivity ->
            Analytics.trackScreen(
                hostActivity,
                "ScheduleDialog",
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Each Date is saved as its epoch-millisecond value. onCreateDialog turns these back into
        // Dates.
        val forwardDepartures = metro.departures.map { it.time }.toLongArray()
        val backwardDepartures = metro.arrivals.map { it.time }.toLongArray()
        outState.putParcelable("metroKey", metro)
        outState.putString("firstInLineName", firstInLineName)
        outState.putString("lastInLineName", lastInLineName)
        outState.putBoolean("isForwardKey", isForward)
        outState.putLongArray("forwardScheduleKey", forwardDepartures)
        outState.putLongArray("backwardScheduleKey", backwardDepartures)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        metro = savedInstanceState?.getParcelable("metroKey")
            ?: arguments?.getParcelable("metroKey")!!
        firstInLineName = savedInstanceState?.getString("firstInLineName")
            ?: arguments?.getString("firstInLineName")!!
        lastInLineName = savedInstanceState?.getString("lastInLineName")
            ?: arguments?.getString("lastInLineName")!!
        // Bundle.getBoolean returns false for a missing key. So whenever a saved bundle exists,
        // its value wins and the arguments are never consulted for this flag.
        isForward = savedInstanceState?.getBoolean("isForwardKey")
            ?: arguments?.getBoolean("isForwardKey")!!

        // Schedules are restored separately from the saved timestamps
        savedInstanceState?.getLongArray("forwardScheduleKey")?.let { millis ->
            metro.departures = millis.map { Date(it) }
        }
        // If a key is absent, the list that came with the parcelled model is left as it is.
        savedInstanceState?.getLongArray("backwardScheduleKey")?.let { millis ->
            metro.arrivals = millis.map { Date(it) }
        }

        return super.createDialog(R.layout.schedule_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val stationNameTextView: TextView = requireView().findViewById(
            R.id.fromStation
        )
        stationNameTextView.text = metro.title

        val lastInLineNameTextView: TextView = requireView().findViewById(
            R.id.lastStation
        )
        // The label follows the same flag as the grid. Both are updated together again in the
        // toggle listener below.
        lastInLineNameTextView.text = if (isForward) lastInLineName else firstInLineName

        val schedule: List<Date> = if (isForward) metro.departures else metro.arrivals

        val grid: GridView = requireView().findViewById(
            R.id.scheduleGrid
        )
        val adapter = ScheduleGridAdapter(
            activity,
            schedule
        )
        grid.adapter = adapter

        val changeDirectionButton: MaterialButton = requireView().findViewById(
            R.id.changeDirection
        )
        // The toggle is offered only when both lists have entries. Otherwise the button is hidden
        // and the grid keeps its initial direction.
        if (metro.arrivals.isNotEmpty() && metro.departures.isNotEmpty()) {
            changeDirectionButton.setOnClickListener {
                isForward = !isForward
                // A new adapter is built for the other list instead of changing the existing one,
                // so the grid rebinds from scratch.
                val grid: GridView = requireView().findViewById(
                    R.id.scheduleGrid
                )
                val adapter = ScheduleGridAdapter(
                    activity,
                    if (isForward) metro.departures else metro.arrivals
                )
                grid.adapter = adapter

                val lastInLineNameTextView: TextView = requireView().findViewById(
                    R.id.lastStation
                )
                lastInLineNameTextView.text = if (isForward) lastInLineName else firstInLineName
            }
        } else {
            changeDirectionButton.visibility = View.GONE
        }

        // Defaults to the current time. Pressing select without tapping a cell sends "now".
        var selectedDate = Date()
        // The position is read from whichever list the flag currently names, which matches the
        // adapter shown. A pick made before toggling is kept. For example, after tapping cell 2 in
        // departures and then switching direction, selectedDate is still departures[2] until
        // another cell is tapped.
        grid.setOnItemClickListener { _, _, position, _ ->
            selectedDate = if (isForward) {
                metro.departures[position]
            } else {
                metro.arrivals[position]
            }
        }

        val selectButton: MaterialButton = requireView().findViewById(
            R.id.selectButton
        )
        selectButton.setOnClickListener {
            // The label logged is the entry name of the button's id, as declared in R.id.
            Analytics.trackButtonClick(resources.getResourceEntryName(
                it.id
            ), "schedule list")
            // When mainListener is null, the time is not delivered, but the dialog still closes.
            mainListener?.onDateChanged(selectedDate)
            dialog?.dismiss()
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
