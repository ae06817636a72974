/*
 * Checks route planning in MainActivity2. Choosing the from and to stations builds the station
 * list with each station's status, sets the travel time and summary, posts a RoutePair event and
 * reveals the route, schema, schedule and history buttons. Each test gets a fresh activity on an
 * emptied database, built in the constructor. The route dialog, the navigation buttons and the
 * back key are then driven through fragment tags and the main looper. tearDown unregisters from
 * the event bus, destroys the activity if it is still alive and empties the database again.
 */
package com.pritelix.metrokievfree

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pritelix.metrokievfree.dialog.RouteDialog
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.model.MetroModel.Status
import com.pritelix.metrokievfree.utils.LanguageChangedEvent
import com.pritelix.metrokievfree.utils.MetroGraph
import com.pritelix.metrokievfree.utils.RoutePair
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RouteTest {
    /**
     * The init block runs before the property initializers below it, so the database is reset
     * before the activity is built.
     */
    init {
        AppTestSupport.resetDatabase()
    }
    private val controller: ActivityController<MainActivity2> = Robolectric.buildActivity(MainActivity2::class.java).setup()
    private val activity = controller.get()
    /**
     * Filled by onRoute only in the test that registers this instance on the default bus.
     */
    private val pairs = mutableListOf<RoutePair>()

    @Subscribe
    fun onRoute(pair: RoutePair) {
        pairs.add(pair)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // Skips the lifecycle calls when the controller's activity is already destroyed.
        if (!controller.get().isDestroyed) controller.pause().stop().destroy()
        AppTestSupport.resetDatabase()
    }

    /**
     * Advances the main looper by one second, so tasks posted with a delay of up to a second also
     * run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun oneLineRouteHasEighteenStationsAndMetroGraphTravelTime() {
        EventBus.getDefault().register(this)
        assertTrue(!visible(R.id.route) && !visible(R.id.schema) && !visible(R.id.schedule))
        activity.onFromSelected(0)
        // Choosing only the start shows the schedule button while the route button stays hidden.
        assertTrue(visible(R.id.schedule) && !visible(R.id.route))
        activity.onToSelected(17)
        assertEquals((0..17).toList(), activity.route.map { it.metroId })
        // The expected time comes from the same graph over the same path, so this checks the
        // wiring rather than the graph's numbers.
        val seconds = MetroGraph.getInstance().pathLength((0..17).toList())
        assertEquals(seconds, activity.routeSeconds)
        // Minutes are rounded up: 61 seconds gives (61 + 59) / 60 = 2 min.
        assertEquals("${(seconds + 59) / 60} min", activity.findViewById<TextView>(R.id.routeSummary).text.toString())
        assertEquals(Status.DESTINATION, activity.route.last().status)
        assertTrue(activity.route.dropLast(1).all { it.status == Status.DEFAULT })
        // Exactly one route event is posted, carrying the end stations' names.
        assertEquals(listOf("Akademmistechko" to "Lisova"), pairs.map { it.from to it.to })
        assertTrue(visible(R.id.route) && visible(R.id.schema))
        AppTestSupport.idleUntil { visible(R.id.history) }
    }

    @Test
    fun routeWithTransferMarksBothChangeStations() {
        activity.onFromSelected(18)
        activity.onToSelected(7)
        // The path leaves one line at 25 and continues from 10 on the other.
        assertEquals(listOf(18, 19, 20, 21, 22, 23, 24, 25, 10, 9, 8, 7), activity.route.map { it.metroId })
        val statuses = activity.route.associate { it.metroId to it.status }
        assertEquals(Status.CHANGE_FIRST, statuses[25])
        assertEquals(Status.CHANGE_SECOND, statuses[10])
        assertEquals(Status.DESTINATION, statuses[7])
        // Twelve stations, less the two change stations and the destination, leave nine.
        assertEquals(9, statuses.values.count { it == Status.DEFAULT })
    }

    @Test
    fun routeDialogShowsTheRouteAndItsRemoveClearsIt() {
        activity.onFromSelected(18)
        activity.onToSelected(7)
        // The dialog lists all twelve stations of the route.
        activity.findViewById<View>(R.id.route).performClick()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("RouteDialog") as RouteDialog
        assertEquals(12, dialog.dialogView.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        dialog.dialogView.findViewById<View>(R.id.remove_button).performClick()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("RouteDialog"))
        assertTrue(activity.route.isEmpty())
        assertNull(activity.fromStation)
        assertEquals("", activity.findViewById<TextView>(R.id.toEditText).text.toString())
        assertTrue(!visible(R.id.route) && !visible(R.id.schedule))
    }

    @Test
    fun navigationButtonsOpenTheirScreens() {
        activity.onFromSelected(18)
        activity.onToSelected(7)
        val fm = activity.supportFragmentManager
        AppTestSupport.idleUntil { visible(R.id.history) }
        // Clicks all four buttons, then lets their fragment transactions and the activity start
        // run in one idle.
        for (id in listOf(R.id.history, R.id.schedule, R.id.schema, R.id.more)) activity.findViewById<View>(id).performClick()
        idle()
        assertNotNull(fm.findFragmentByTag("HistoryDialog"))
        val schedule = fm.findFragmentByTag("ScheduleDialog")!!.requireArguments()
        // The schedule opens for the start station in the forward direction.
        assertEquals(18, schedule.getParcelable<MetroModel>("metroKey")!!.metroId)
        assertTrue(schedule.getBoolean("isForwardKey"))
        // The schema button starts SchemaActivity for the destination, station 7.
        assertEquals(7, shadowOf(activity).nextStartedActivity.getIntExtra(SchemaActivity.METRO_ID, -1))
        assertNotNull(fm.findFragmentByTag("Settings"))
        activity.onLanguageChanged(LanguageChangedEvent()) // not posted: other tests' activities may still listen
        idle()
        // The language change recreates the activity, so the controller now holds a new one.
        assertTrue(activity.isDestroyed && controller.get() !== activity)
    }

    @Test
    fun backPopsTheSettings() {
        activity.findViewById<View>(R.id.more).performClick()
        idle()
        // The settings screen is pushed on the back stack, so back pops it instead of opening the
        // exit dialog.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        activity.onBackPressed()
        idle()
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)
        assertNull(activity.supportFragmentManager.findFragmentByTag("ExitDialog"))
    }
}
