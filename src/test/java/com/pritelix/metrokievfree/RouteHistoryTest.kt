/*
 * Checks that planned routes are saved to the app's database, listed newest first in the history
 * dialog, capped at ten, kept across restarts and removed by the clear button. endProcess runs
 * before and after each test to destroy the activity and reset the database. restart() does the
 * same and then builds a fresh MainActivity2, so a restart reads only what was stored. Helpers
 * plan routes by station index and read the dialog's laid-out rows as (from, to) title pairs.
 */
package com.pritelix.metrokievfree

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class RouteHistoryTest {
    private var controller: ActivityController<MainActivity2>? = null
    /**
     * Throws until restart() has built an activity.
     */
    private val activity get() = controller!!.get()

    /** Closes the app's database as a process end does, so the next start reads the file again. */
    @Before
    @After
    fun endProcess() {
        // Null-safe because the first @Before run has no activity yet.
        controller?.pause()?.stop()?.destroy()
        controller = null
        AppTestSupport.resetDatabase()
    }

    private fun restart() {
        endProcess()
        controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
    }

    /**
     * Clears the current route before each pair so every pair is planned as a separate route.
     */
    private fun plan(vararg pairs: Pair<Int, Int>) = pairs.forEach { (from, to) ->
        activity.clearRoute()
        activity.setFrom(activity.stations[from])
        activity.setTo(activity.stations[to])
    }

    private fun historyShown(visible: Boolean) = AppTestSupport.idleUntil {
        activity.findViewById<View>(R.id.history).visibility == if (visible) View.VISIBLE else View.GONE
    }

    /** Waits for the history dialog's list to hold [count] rows. */
    private fun list(count: Int): RecyclerView {
        // Assigned inside the wait, which ends only once the list was found holding the count, so
        // it is set by the time it is returned.
        lateinit var list: RecyclerView
        AppTestSupport.idleUntil {
            val view = activity.supportFragmentManager.findFragmentByTag("HistoryDialog")?.view
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.also { list = it }?.adapter?.itemCount == count
        }
        return list
    }

    private fun openHistory(count: Int): RecyclerView {
        historyShown(true)
        activity.findViewById<View>(R.id.history).performClick()
        return list(count)
    }

    /**
     * Reads the laid-out children, so only rows on screen count, not the adapter's size.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { i ->
        val row = list.getChildAt(i)
        row.findViewById<TextView>(R.id.fromName).text.toString() to row.findViewById<TextView>(R.id.toName).text.toString()
    }

    private fun names(vararg pairs: Pair<Int, Int>) = pairs.map { (from, to) -> activity.stations[from].title to activity.stations[to].title }

    @Test
    fun savedRoutesAreListedNewestFirstAndATapPlansOne() {
        restart()
        // Planning 0 to 5 again moves it to the top instead of adding a duplicate, so three routes
        // show: 0-5, 40-45, 20-30.
        plan(0 to 5, 20 to 30, 40 to 45, 0 to 5)
        val list = openHistory(3)
        assertEquals(names(0 to 5, 40 to 45, 20 to 30), rows(list))

        // Row 2 is 20 to 30; tapping it closes the dialog and plans that route.
        list.getChildAt(2).performClick()
        AppTestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag("HistoryDialog") == null }
        assertEquals(activity.stations[20].title, activity.findViewById<TextView>(R.id.fromEditText).text.toString())
        assertEquals(listOf(20, 30), listOf(activity.route.first(), activity.route.last()).map { it.metroId })
    }

    @Test
    fun atMostTheTenNewestRoutesAreListed() {
        restart()
        // Twelve routes, 0 to 1 through 11 to 12; the list keeps the ten newest, headed by 11 to
        // 12.
        plan(*Array(12) { it to it + 1 })
        val list = openHistory(10)
        assertEquals(names(11 to 12), rows(list).take(1))
        // clearing takes the older routes too
        activity.supportFragmentManager.findFragmentByTag("HistoryDialog")!!.requireView().findViewById<View>(R.id.clearButton).performClick()
        list(0)
    }

    @Test
    fun historySurvivesARestartUntilCleared() {
        restart()
        plan(0 to 5)
        // Waiting for the history button makes sure the route was saved before the restart.
        historyShown(true)
        restart()
        val list = openHistory(1)
        assertEquals(names(0 to 5), rows(list))

        activity.supportFragmentManager.findFragmentByTag("HistoryDialog")!!.requireView().findViewById<View>(R.id.clearButton).performClick()
        list(0)
        historyShown(false)
        restart()
        // The history button is hidden after clearing, so the dialog is opened directly.
        activity.onHistoryClicked()
        list(0)
    }
}
