/*
 * Each test writes arrival_time_preference with commit, which finishes before the activity is
 * built, then sets stations[0] as From and stations[20] as To. Expected texts are built from the
 * activity's own string resources and routeSeconds, so they follow the route data rather than
 * fixed times. Travel time rounds routeSeconds up to whole minutes; for example, 61 to 120 seconds
 * both give 2.
 */
package com.pritelix.metrokievfree

import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import androidx.preference.PreferenceManager
import com.pritelix.metrokievfree.utils.ArrivalTimeEvent
import com.pritelix.metrokievfree.utils.FlagHolder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class DepartureTimeTest {
    private lateinit var controller: ActivityController<MainActivity2>
    private val hhmm = SimpleDateFormat("HH:mm", Locale.getDefault())

    private fun start(arrivalSetting: Boolean): MainActivity2 {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("arrival_time_preference", arrivalSetting).commit()
        controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        return controller.get().apply { setFrom(stations[0]); setTo(stations[20]) }
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
    }

    private fun MainActivity2.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity2.travel() = getString(R.string.route_time, (routeSeconds + 59) / 60)

    @Test
    fun chosenDepartureGivesTheArrivalTimeWhileTheSettingIsOn() {
        val activity = start(true)
        // The current minute and the one before are both accepted, since the text may have been
        // formatted just before the minute changed.
        val now = listOf(Date(), Date(System.currentTimeMillis() - 60_000)).map { activity.getString(R.string.departure_at, hhmm.format(it)) }
        assertTrue(activity.text(R.id.departureTime) in now)
        activity.findViewById<View>(R.id.departureTime).performClick()
        AppTestSupport.idleUntil { activity.supportFragmentManager.findFragmentByTag("TimePicker")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("TimePicker")!!.requireView()
        dialog.findViewById<TimePicker>(R.id.departureTimePicker).apply { hour = 8; minute = 30 }
        dialog.findViewById<View>(R.id.positiveButton).performClick()

        assertEquals(activity.getString(R.string.departure_at, "08:30"), activity.text(R.id.departureTime))
        // MINUTE may go past 59; the lenient Calendar carries the excess into the hour, so 30 + 45
        // minutes gives 09:15.
        val arrival = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 8); set(Calendar.MINUTE, 30 + (activity.routeSeconds + 59) / 60) }.time
        assertEquals(activity.travel() + ", " + activity.getString(R.string.arrival_at, hhmm.format(arrival)), activity.text(R.id.routeSummary))
        // The assertion follows post with no looper idle, so it expects the summary to be
        // rewritten during the post call itself.
        EventBus.getDefault().post(ArrivalTimeEvent(false))
        assertEquals(activity.travel(), activity.text(R.id.routeSummary))
    }

    @Test
    fun timeDetailsCountTheStationsAndTransfers() {
        val activity = start(false)
        EventBus.getDefault().post(FlagHolder(true))
        // With the setting off, the summary starts with the travel time alone, and
        // FlagHolder(true) is expected to append the route_details text.
        assertEquals(activity.travel() + ", " + activity.getString(R.string.route_details, 17, 1), activity.text(R.id.routeSummary))
    }
}
