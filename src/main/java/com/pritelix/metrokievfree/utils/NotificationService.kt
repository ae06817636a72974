/*
 * The service is started, not bound, and enters the foreground in onCreate. For the rest of its
 * life it follows EventBus: ClosestStationEvent and RoutePair arrive on the main thread, and each
 * builds a fresh notification through NotificationHelper. The EventBus registration spans onCreate
 * to onDestroy. onStartCommand does nothing, and START_NOT_STICKY keeps the system from recreating
 * the service after its process is killed.
 */
package com.pritelix.metrokievfree.utils

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The foreground service LocationTracker starts while it looks for the user. Its notification first
 * says it is searching, then names the closest station, then the planned route.
 */
class NotificationService : Service() {

    override fun onCreate() {
        super.onCreate()
        startForeground(NOTIFICATION_ID, NotificationHelper.buildSearchingNotification(this))
        EventBus.getDefault().register(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClosestStation(event: ClosestStationEvent) {
        show(NotificationHelper.buildClosestNotification(this, event.title, event.metroId))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRoute(event: RoutePair) {
        show(NotificationHelper.buildRouteNotification(this, event.from, event.to))
    }

    private fun show(notification: Notification) {
        // The same id replaces the foreground notification in place.
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification)
    }

    override fun onDestroy() {
        // Unregistering before teardown stops later events from rebuilding a notification;
        // stopForeground(true) then removes the one shown.
        EventBus.getDefault().unregister(this)
        stopForeground(true)
        super.onDestroy()
    }

    companion object {
        const val NOTIFICATION_ID = 4242
    }
}
