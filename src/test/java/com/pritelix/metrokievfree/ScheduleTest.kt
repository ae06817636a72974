/*
 * Checks the schedule dialog for red-line stations: which station it shows, which end of the line
 * it heads to, which times fill its grid, and that choosing a time sets the activity's departure
 * time. The dialog is reached from the navigation bar, directly through onScheduleClicked, and
 * through the edit buttons of the from-to and closest-station dialogs. shown() waits for a
 * dialog's view before the test reads it. The last test drives ScheduleGridAdapter alone to check
 * how it formats, colours and reuses cells.
 */
package com.pritelix.metrokievfree

import android.graphics.Color
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.pritelix.metrokievfree.dialog.DialogLauncher
import com.pritelix.metrokievfree.utils.StationSelectedEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    private val controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
    private val activity = controller.get()
    /**
     * Stations with line id 1, kept in the order of the activity's station list; red[0] and
     * red.last() serve as the two ends.
     */
    private val red = activity.stations.filter { it.lineId == 1 }
    /**
     * Locale.US keeps the formatted times independent of the device locale.
     */
    private val hhmm = SimpleDateFormat("HH:mm", Locale.US)

    @After
    fun stop() {
        controller.pause().stop().destroy()
    }

    private fun shown(tag: String): View {
        // Fragment views appear only after the looper runs, so this waits rather than idling once.
        AppTestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.grid() = findViewById<GridView>(R.id.scheduleGrid)

    @Test
    fun navigationBarShowsFromsScheduleAndSelectSetsTheDeparture() {
        activity.setFrom(red[1])
        activity.setTo(red[5])
        activity.findViewById<View>(R.id.schedule).performClick()
        val view = shown("ScheduleDialog")
        // Going from red[1] toward red[5] faces the last station, and that direction shows
        // red[1]'s departures.
        val grid = view.grid()
        assertEquals(red[1].title, view.text(R.id.fromStation))
        assertEquals(red.last().title, view.text(R.id.lastStation))
        assertEquals(red[1].departures.size, grid.adapter.count)
        assertEquals(hhmm.format(red[1].departures[0]), (grid.adapter.getView(0, null, grid) as TextView).text)

        // Flipping the direction faces red[0] and switches the grid to red[1]'s arrivals.
        view.findViewById<View>(R.id.changeDirection).performClick()
        assertEquals(red[0].title, view.text(R.id.lastStation))
        assertEquals(red[1].arrivals.size, grid.adapter.count)
        // Selects position 2 as a tap would; the select button then applies that time.
        grid.performItemClick(grid.adapter.getView(2, null, grid), 2, 0)
        view.findViewById<View>(R.id.selectButton).performClick()
        AppTestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag("ScheduleDialog") == null }
        assertEquals(red[1].arrivals[2], activity.departureTime)
    }

    @Test
    fun opensInTheDirectionOfTravel() {
        activity.setFrom(red[5])
        activity.setTo(red[1])
        // Going from red[5] to red[1] heads toward red[0], so the dialog opens in that direction.
        activity.onScheduleClicked()
        assertEquals(red[0].title, shown("ScheduleDialog").text(R.id.lastStation))
    }

    @Test
    fun editButtonsOpenThatStationsScheduleInItsOnlyDirection() {
        DialogLauncher.showFromToDialog(activity, red[0])
        // red[0] is an end of the line, so only one direction exists and the direction button is
        // hidden.
        shown("FromToDialog").findViewById<View>(R.id.editBtn).performClick()
        var view = shown("ScheduleDialog")
        assertEquals(red.last().title, view.text(R.id.lastStation))
        assertEquals(red[0].departures.size, view.grid().adapter.count)
        assertEquals(View.GONE, view.findViewById<View>(R.id.changeDirection).visibility)
        view.findViewById<View>(R.id.selectButton).performClick()
        AppTestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag("ScheduleDialog") == null }

        // For the other end, red.last(), the only direction is toward red[0], and the grid holds
        // its arrivals.
        EventBus.getDefault().post(StationSelectedEvent(red.last()))
        shown("ClosestStationDialog").findViewById<View>(R.id.editBtn).performClick()
        view = shown("ScheduleDialog")
        assertEquals(red.last().title, view.text(R.id.fromStation))
        assertEquals(red[0].title, view.text(R.id.lastStation))
        assertEquals(red.last().arrivals.size, view.grid().adapter.count)
    }

    @Test
    fun gridShowsEachPositionsTimeAndDimsPastOnes() {
        val next = Date(System.currentTimeMillis() + 3_600_000)
        val grid = GridView(activity)
        // One time an hour ago and one an hour ahead, so both sides of now are present.
        val adapter = ScheduleGridAdapter(activity, listOf(Date(System.currentTimeMillis() - 3_600_000), next))
        val cell = adapter.getView(0, null, grid) as TextView
        // The past cell gets a translucent colour.
        assertEquals(150, Color.alpha(cell.currentTextColor))
        // Passing the cell back as convertView returns the same view, now filled for the future
        // time with its colour reset to gray.
        assertSame(cell, adapter.getView(1, cell, grid))
        assertEquals(hhmm.format(next), cell.text)
        assertEquals(Color.GRAY, cell.currentTextColor)
    }
}
