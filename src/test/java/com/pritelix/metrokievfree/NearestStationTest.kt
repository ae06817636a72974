/*
 * Tests how MainActivity2 turns location fixes and visible cells into a closest-station offer. The
 * test registers itself on the default EventBus and captures NearestExitResult and StationHolder
 * events in volatile fields. openTracking grants permissions, starts the server, waits for station
 * data and runs the delayed start. Fixes are then fed in through LocationServices.pushLocation,
 * which returns 1 while tracking is on and 0 before permission is granted or after the activity
 * finishes. openWithCell adds a GSM cell and runs LocationService by reflection. tearDown
 * unregisters the test, destroys the activity, stops the server and resets LocationServices, so
 * fixes from one test reach no listener of another.
 */
package com.pritelix.metrokievfree

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.gms.location.LocationServices
import com.pritelix.metrokievfree.utils.LocationService
import com.pritelix.metrokievfree.utils.LocationTracker
import com.pritelix.metrokievfree.utils.NearestExitResult
import com.pritelix.metrokievfree.utils.NotificationService
import com.pritelix.metrokievfree.utils.StationHolder
import com.pritelix.metrokievfree.utils.WorkerResultReceiver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.CellIdentityGsmBuilder
import org.robolectric.shadows.CellInfoGsmBuilder
import stubs.server.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NearestStationTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: StubServer? = null
    private var controller: ActivityController<MainActivity2>? = null
    /**
     * Volatile because idleUntil polls these from the test thread while EventBus writes them on
     * whichever thread posts the event.
     */
    @Volatile private var nearest: NearestExitResult? = null
    @Volatile private var holder: StationHolder? = null

    @Subscribe
    fun onNearest(event: NearestExitResult) { nearest = event }

    @Subscribe
    fun onHolder(event: StationHolder) { holder = event }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // The activity is finished before it is destroyed, following the same path
        // permissionAnswerStartsTrackingAndFinishingStopsIt uses to stop tracking.
        controller?.apply { get().finish(); pause().stop().destroy() }
        server?.stop()
        LocationServices.resetTestState()
    }

    private fun fix(latitude: Double, longitude: Double) = Location("gps").apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 10f
    }

    /** Opens the main screen with the server's exits and cells and lets its 3 s delayed start run. */
    private fun openTracking(grant: Boolean = true): MainActivity2 {
        // Without the grant, the activity asks for permission instead, with request code 99, and
        // pushes reach no listener.
        if (grant) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        EventBus.getDefault().register(this)
        server = AppTestSupport.startServer()
        controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val activity = controller!!.get()
        // Waits for all four of station 10's exits and its changeIndexes, so fixes are pushed only
        // after the station data they are matched against has loaded.
        AppTestSupport.idleUntil { activity.stations[10].exits?.size == 4 && activity.stations[10].changeIndexes != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return activity
    }

    private fun closestDialog(activity: MainActivity2): Fragment? =
        activity.supportFragmentManager.findFragmentByTag("ClosestStationDialog")

    @Test
    fun fixBesideAnExitOffersItsStationAndSetStartMakesItFrom() {
        val activity = openTracking()
        // One listener receives the fix, which lies beside station 10's exit.
        assertEquals(1, LocationServices.pushLocation(fix(50.4473, 30.5224)))
        AppTestSupport.idleUntil { closestDialog(activity) != null }
        val view = closestDialog(activity)!!.requireView()
        assertEquals(activity.stations[10].title, view.findViewById<TextView>(R.id.txtDialogTitle).text.toString())
        // The offer is also posted as a StationHolder for station 10.
        assertEquals(10, holder!!.station.metroId)
        shadowOf(app).clearNextStartedActivities()
        // showOnMaps starts a navigation intent whose URI scheme is google.navigation.
        view.findViewById<View>(R.id.showOnMaps).performClick()
        assertEquals("google.navigation", shadowOf(app).nextStartedActivity.data!!.scheme)
        view.findViewById<View>(R.id.setStartBtn).performClick()
        assertEquals(10, activity.fromStation!!.metroId)
    }

    @Test
    fun fixFiveKilometresAwayOpensNothing() {
        val activity = openTracking()
        // The fix is still evaluated and reported as a NearestExitResult, but it is marked out of
        // range.
        LocationServices.pushLocation(fix(50.4922, 30.5226))
        AppTestSupport.idleUntil { nearest != null }
        assertFalse(nearest!!.isWithinRange)
        // Idling once more lets any dialog that might follow attach, so asserting null is
        // meaningful.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(closestDialog(activity))
    }

    /**
     * Shows station 10's cell and runs LocationService with the receiver of LocationTracker's last poll, as the
     * scheduler would (Robolectric's JobScheduler keeps no work).
     */
    private fun openWithCell(): MainActivity2 {
        val cell = CellInfoGsmBuilder.newBuilder()
            .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setLac(30100).setCid(10100).build()).build()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setAllCellInfo(listOf(cell))
        val activity = openTracking()
        // Reflection reads the activity's private tracker and that tracker's receiver, so the
        // service reports back to the same tracker the activity listens to.
        val tracker = MainActivity2::class.java.getDeclaredField("locationTracker").apply { isAccessible = true }.get(activity)
        val receiver = LocationTracker::class.java.getDeclaredField("mWorkerResultReceiver")
            .apply { isAccessible = true }.get(tracker) as WorkerResultReceiver
        // Only create() is run on the service; its work is then run synchronously on this thread
        // by calling onHandleWork directly.
        val service = Robolectric.buildService(LocationService::class.java).create().get()
        LocationService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
            .invoke(service, Intent(app, LocationService::class.java).putExtra("receiver", receiver))
        return activity
    }

    @Test
    fun visibleCellOfAStationSelectsItWithAutoSelect() {
        // The preference is written before the activity starts, so tracking sees it from the first
        // cell result.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_select_preference", true).commit()
        val activity = openWithCell()
        AppTestSupport.idleUntil { activity.fromStation != null }
        assertEquals(10, activity.fromStation!!.metroId)
        // With auto-select on, the station becomes From directly and no dialog opens.
        assertNull(closestDialog(activity))
    }

    @Test
    fun dialogFromACellIsUpdatedInPlaceByTheNextFix() {
        val activity = openWithCell()
        AppTestSupport.idleUntil { closestDialog(activity) != null }
        val dialog = closestDialog(activity)!!
        // An offer that comes from a cell has no position to navigate to, so the maps button is
        // hidden.
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.showOnMaps).visibility)
        LocationServices.pushLocation(fix(50.4507, 30.5232))
        // This fix lies near station 25, and the test waits for the StationHolder that names it.
        AppTestSupport.idleUntil { holder?.station?.metroId == 25 }
        shadowOf(Looper.getMainLooper()).idle()
        // The existing dialog is updated in place, not replaced by a new one.
        assertSame(dialog, closestDialog(activity))
        assertEquals(activity.stations[25].title, dialog.requireView().findViewById<TextView>(R.id.txtDialogTitle).text.toString())
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.showOnMaps).visibility)
    }

    @Test
    fun permissionAnswerStartsTrackingAndFinishingStopsIt() {
        val activity = openTracking(grant = false)
        // Without permissions, the activity requests them with code 99 and starts no tracking.
        assertEquals(99, shadowOf(activity).lastRequestedPermission.requestCode)
        assertEquals(0, LocationServices.pushLocation(fix(50.4473, 30.5224)))
        // Clears the started-service queue, so the next started service is the one the permission
        // answer starts.
        shadowOf(app).clearStartedServices()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // Called directly, as the system would after the user grants permission.
        activity.onRequestPermissionsResult(99, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(NotificationService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(1, LocationServices.pushLocation(fix(50.4475, 30.5224)))
        activity.finish()
        controller!!.pause().stop().destroy()
        // Nulling the controller keeps tearDown from destroying the activity a second time.
        controller = null
        assertEquals(NotificationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // After finishing, NotificationService is stopped and fixes reach no listener.
        assertEquals(0, LocationServices.pushLocation(fix(50.4473, 30.5224)))
    }
}
