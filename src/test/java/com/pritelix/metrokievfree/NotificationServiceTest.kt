/*
 * Tests the actions of NotificationService's notification against a running MainActivity2. setUp
 * creates the activity before the service, and tearDown destroys the service before finishing the
 * activity. shown() reads the posted notification by NOTIFICATION_ID, and open() hands an action's
 * saved intent to the activity through newIntent, as tapping that action would.
 */
package com.pritelix.metrokievfree

import android.app.Notification
import android.app.NotificationManager
import com.pritelix.metrokievfree.utils.ClosestStationEvent
import com.pritelix.metrokievfree.utils.NotificationService
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity2>
    private lateinit var service: ServiceController<NotificationService>

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        service = Robolectric.buildService(NotificationService::class.java).create()
    }

    @After
    fun tearDown() {
        service.destroy()
        controller.get().finish()
        controller.pause().stop().destroy()
    }

    private fun shown(): Notification =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(NotificationService.NOTIFICATION_ID)

    /** Opens an action of the shown notification in the running main screen. */
    private fun open(action: Int) =
        controller.newIntent(shadowOf(shown().actions[action].actionIntent).savedIntent)

    @Test
    fun setStartNotificationActionSetsFrom() {
        assertEquals(app.getString(R.string.searching_location),
            shadowOf(service.get()).lastForegroundNotification.extras.getString(Notification.EXTRA_TITLE))
        val title = controller.get().stations[10].title
        // Posting a ClosestStationEvent rewrites the notification title with that station's name.
        EventBus.getDefault().post(ClosestStationEvent(title, 10))
        assertEquals(app.getString(R.string.closest_station, title), shown().extras.getString(Notification.EXTRA_TITLE))
        // With no route set, action 0 makes the offered station the From station.
        open(0)
        assertEquals(10, controller.get().fromStation!!.metroId)
    }

    @Test
    fun routeNotificationActionsOpenRouteAndSchema() {
        val activity = controller.get()
        activity.setFrom(activity.stations[0])
        activity.setTo(activity.stations[10])
        // Once both ends are set, action 0 opens RouteDialog; the idle lets the dialog attach
        // before the tag lookup.
        open(0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("RouteDialog"))
        shadowOf(app).clearNextStartedActivities()
        open(1)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(SchemaActivity::class.java.name, started.component!!.className)
        // Action 1 opens the schema for the destination, station 10.
        assertEquals(10, started.getIntExtra(SchemaActivity.METRO_ID, -1))
    }
}
