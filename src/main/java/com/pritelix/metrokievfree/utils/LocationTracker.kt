/*
 * Tracks the user's position against the metro stations list and publishes matches on the default
 * EventBus. Fused location fixes under 50 m accuracy are compared with every station exit and
 * posted as a NearestExitResult, while a 3-second loop starts LocationService with a
 * WorkerResultReceiver whose lac/cid lists are matched against station changeIndexes and
 * stopIndexes to post a StationSelectedEvent. Construction checks location settings, but nothing
 * is tracked until startWithStations supplies stations, because startTracking does nothing while
 * they are null. stopLocationUpdates ends both paths and drops the activity, after which
 * permission checks fail and polling stops starting the service.
 */
package com.pritelix.metrokievfree.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.model.MetroModel
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The activity must be non-null at construction because the location and settings clients are
 * built from it; only stopLocationUpdates resets it to null.
 */
class LocationTracker(private var activity: AppCompatActivity?) : WorkerResultReceiver.OnResultListener {

    private val locationClient = LocationServices.getFusedLocationProviderClient(activity!!)
    private val locationRequest: LocationRequest = LocationRequest.create()
    var stations: List<MetroModel>? = null
        private set

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.apply {
                locations.forEach {
                    // Accuracy is a radius in meters, so only fixes under 50 m reach
                    // processLocation, each one handled separately.
                    if (it.accuracy < 50) processLocation(it)
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the tracker must
     * be created on a thread that has one, such as the main thread; the poll loop and the delayed
     * start both post here.
     */
    val handler = Handler()
    private val pollRunnable = object : Runnable {
        override fun run() {
            // A new receiver is created and stored on every tick, so each service start reports
            // back to onResult on this tracker; the runnable then reschedules itself every 3
            // seconds until its callbacks are removed.
            mWorkerResultReceiver = WorkerResultReceiver(handler).apply { setListener(this@LocationTracker) }
            activity?.apply { LocationService.start(this, mWorkerResultReceiver) }
            handler.postDelayed(this, TimeUnit.SECONDS.toMillis(3))
        }
    }

    init {
        // Fixes are requested every 10 s, accepted as often as every 5 s, and delivered only after
        // the device moves at least 5 m.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        locationRequest.setInterval(10000)
        locationRequest.setFastestInterval(5000)
        locationRequest.setSmallestDisplacement(5F)

        // On success startTracking runs, which still waits for stations; a resolvable failure
        // shows the system settings dialog, whose outcome is delivered to the activity's
        // onActivityResult with request code 777.
        LocationSettingsRequest.Builder()
                .apply { addLocationRequest(locationRequest) }
                .apply {
                    LocationServices.getSettingsClient(activity!!)
                            .checkLocationSettings(build())
                            .apply {
                                addOnSuccessListener {
                                    startTracking()
                                }
                                addOnFailureListener {
                                    if (it is ResolvableApiException) {
                                        try {
                                            it.startResolutionForResult(activity, 777)
                                        } catch (exception: IntentSender.SendIntentException) {
                                            // Ignore the error.
                                        } catch (exception: Exception) {
                                            FirebaseCrashlytics.getInstance().recordException(exception)
                                        }
                                    }
                                }
                            }
                }
    }

    /**
     * Assigned by pollRunnable on each tick before LocationService is started with it.
     */
    private lateinit var mWorkerResultReceiver: WorkerResultReceiver

    /**
     * Code 99 is the one used by both permission request sites; only grantResults[0] is checked,
     * which is ACCESS_COARSE_LOCATION because it is listed first in the request.
     */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        when (requestCode) {
            99 -> {
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startTracking()
                }
            }
        }
    }

    /**
     * With permission already held, tracking starts after 3 s; otherwise hasLocationPermission
     * begins the request flow and onRequestPermissionsResult calls startTracking once access is
     * granted.
     */
    fun startWithStations(stations: List<MetroModel>?) {
        this.stations = stations
        if (hasLocationPermission()) {
            handler.postDelayed(object : Runnable {
                override fun run() {
                    startTracking()
                }
            }, 3000)
        }
    }

    /**
     * removeCallbacksAndMessages(null) cancels every pending post on the handler, both the poll
     * loop and a delayed start from startWithStations that has not run yet.
     */
    fun stopLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback)
        handler.removeCallbacksAndMessages(null)
        activity = null
    }

    /**
     * Returns true only when fine location is granted; otherwise it shows the rationale dialog or
     * requests both location permissions directly and returns false, so a later grant arrives
     * through onRequestPermissionsResult.
     */
    private fun hasLocationPermission(): Boolean {
        if (activity == null) return false
        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder(activity!!)
                        .setTitle(R.string.title_location_permission)
                        .setMessage(R.string.text_location_permission)
                        .setPositiveButton(android.R.string.ok, PermissionRationaleListener(activity!!))
                        .create().show()
            } else {
                ActivityCompat.requestPermissions(activity!!,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                        99)
            }
            return false
        }

        return true
    }

    /**
     * The lint check is suppressed here; the update request itself needs a granted location
     * permission at runtime.
     */
    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null)
    }

    /**
     * Removing the pending runnable before running it keeps a single loop; repeated startTracking
     * calls would otherwise start extra interleaved 3-second chains.
     */
    private fun restartPolling() {
        handler.removeCallbacks(pollRunnable)
        pollRunnable.run()
    }

    /**
     * Both tracking paths are chosen from the first station only: GPS updates start when it has a
     * non-empty exits list, and cell polling starts when its changeIndexes is non-null. The
     * foreground NotificationService starts whenever stations and the activity are both present.
     */
    private fun startTracking() {
        if (stations != null) {
            if (activity != null)
                ContextCompat.startForegroundService(activity!!, Intent(activity, NotificationService::class.java))

            if (stations!![0].exits != null && stations!![0].exits!!.isNotEmpty()) {
                requestLocationUpdates()
            }

            if (stations!![0].changeIndexes != null) {
                restartPolling()
            }
        }
    }

    /**
     * Permission is rechecked for each fix, and every exit must have non-null latitude and
     * longitude. The scan keeps the exit with the smallest distance over all stations; for
     * example, exits at 1200 m and 800 m give minDistance 800 and isWithinRange true, since the
     * cut-off is strictly under 1000 m.
     */
    fun processLocation(location: Location?) {
        thread {
            if (hasLocationPermission() && location != null) {
                TaskRunner {
                    var minDistance = Float.MAX_VALUE
                    var closestStation: MetroModel? = null
                    var closestExit: ExitModel? = null

                    stations!!.forEach { station ->
                        station.exits?.forEach {
                            // distanceBetween writes the distance in meters into results[0]; the
                            // strict comparison keeps the earlier exit on ties.
                            val results = FloatArray(1)

                            Location.distanceBetween(location.latitude, location.longitude, it.latitude!!, it.longitude!!, results)
                            if (results[0] < minDistance) {
                                minDistance = results[0]
                                closestExit = it
                                closestStation = station
                            }
                        }
                    }

                    EventBus.getDefault().post(
                            if (closestStation != null && closestExit != null) {
                                NearestExitResult(closestStation!!, closestExit!!, minDistance, minDistance < 1000)
                            } else null
                    )
                }
            }
        }
    }

    // Callback called from worker
    override fun onResult(resultCode: Int, resultData: Bundle?) {
        // Only result code 123 is handled; the bundle supplies parallel lac and cid lists walked
        // by index, and the walk stops at the first pair that matches a station, so each result
        // posts at most one StationSelectedEvent.
        when (resultCode) {
            123 -> {
                TaskRunner {
                    val connectedLac = resultData?.getIntegerArrayList("lac")
                    val connectedCid = resultData?.getIntegerArrayList("cid")

                    if (connectedLac != null && connectedLac.isNotEmpty() &&
                            connectedCid != null && connectedCid.isNotEmpty()) {
                        // Indices come from the lac list, so the cid list is expected to be at
                        // least as long.
                        for (i in connectedLac.indices) {
                            val lac = connectedLac[i]
                            val cid = connectedCid[i]
                            if (findMatchingStation(lac, cid)) break
                        }
                    }
                }
            }
        }
    }

    // Posts the first station whose cell lac/cid pair matches the connected cell
    private fun findMatchingStation(lac: Int, cid: Int): Boolean {
        if (stations == null) return false

        for (stationElem in stations!!) {
            val cellLacs = stationElem.changeIndexes
            val cellCids = stationElem.stopIndexes
            if (cellCids == null || cellLacs == null) continue
            // changeIndexes entries are compared with lac and stopIndexes entries with cid at the
            // same position k; stations missing either list are skipped, and stations are searched
            // in list order.
            for (k in cellCids.indices) {
                val cellCid = cellCids[k]
                val cellLac = cellLacs[k]

                if (cid == cellCid && lac == cellLac) {
                    EventBus.getDefault().post(StationSelectedEvent(stationElem))
                    return true
                }
            }
        }
        return false
    }

    /**
     * Requests the same two permissions with code 99 when OK is tapped in the rationale dialog, so
     * the answer carries the code that onRequestPermissionsResult handles.
     */
    class PermissionRationaleListener(private val activity: AppCompatActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            ActivityCompat.requestPermissions(activity,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                    99)
        }
    }
}
