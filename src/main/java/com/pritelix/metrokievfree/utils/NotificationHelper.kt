/*
 * Builds the app's three ongoing notifications: a searching state, a closest-station prompt and a
 * from-to route. Each starts from createBaseBuilder, which makes it ongoing and silent, sets the
 * small icon and a tap intent opening MainActivity2 with fromNotification set, and on Android O
 * and later first ensures the shared channel exists. Action buttons are PendingIntents to the same
 * activity that differ only in boolean extras, so each uses its own request code (999, 777, 555,
 * 888) to remain a separate PendingIntent. openNotificationSettings stands apart from the
 * builders.
 */
package com.pritelix.metrokievfree.utils

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import com.pritelix.metrokievfree.MainActivity2
import com.pritelix.metrokievfree.R

class NotificationHelper {
    companion object {

        fun buildSearchingNotification(context: Context): Notification {
            return createBaseBuilder(context).apply {
                setContentTitle(context.getString(R.string.searching_location))
                setContentText(context.getString(R.string.touch_for_details))
            }.build()
        }

        /**
         * closestName fills the closest_station format string; the action adds set_start and
         * passes stationId under station_id_key.
         */
        fun buildClosestNotification(context: Context, closestName: String, stationId: Int): Notification {
            return createBaseBuilder(context).apply {
                setContentTitle(String.format(context.getString(R.string.closest_station), closestName))
                setContentText(context.getString(R.string.touch_for_details))
                addAction(createSetStartAction(context, stationId))
            }.build()
        }

        fun buildRouteNotification(context: Context, from: String, to: String): Notification {
            // Character.toChars turns the code point into one or two UTF-16 chars, which are
            // placed between the from and to names in the title.
            val emoji = String(Character.toChars(0x27A1))
            return createBaseBuilder(context).apply {
                setContentTitle("$from $emoji $to")
                setContentText(context.getString(R.string.touch_for_details))
                addAction(createRouteAction(context))
                addAction(createSchemaAction(context))
            }.build()
        }

        //Builders
        private fun createBaseBuilder(context: Context): NotificationCompat.Builder {
            // Every notification shares this one channel id at default importance.
            return createChannelBuilder(context, "com.pritelix.metrokievfree.notificationChannel", NotificationManager.IMPORTANCE_DEFAULT).apply {
                setOngoing(true)
                setSmallIcon(R.mipmap.ic_notif_small)
                setContentIntent(createMainIntent(context))
                // setSound(null) matters only before Android O; from O on, the channel decides
                // sound, and createChannel also creates the channel with no sound.
                setSound(null)
            }
        }

        private fun createChannelBuilder(context: Context, channelId: String, importance: Int): NotificationCompat.Builder {
            // From O on, a builder needs an existing channel, so the channel is created first; on
            // older versions the single-argument constructor is used and the channel id is set but
            // ignored by the system.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(context, channelId, importance)
                NotificationCompat.Builder(context, channelId)
            } else NotificationCompat.Builder(context).setChannelId(channelId)
        }

        //Pending intents
        private fun createMainIntent(context: Context): PendingIntent {
            val intent = Intent(context, MainActivity2::class.java)
            intent.putExtra("fromNotification", true)
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code and intent instead of creating a new one.
            return PendingIntent.getActivity(context, 999, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        private fun createSetStartAction(context: Context, stationId: Int): NotificationCompat.Action {
            val intent = Intent(context, MainActivity2::class.java)
            intent.putExtra("fromNotification", true)
            intent.putExtra("set_start", true)
            intent.putExtra("station_id_key", stationId)
            // Because of FLAG_UPDATE_CURRENT and the fixed code 777, building a closest
            // notification with stationId 5 after one with 3 makes every still-visible set-start
            // action carry 5.
            val pendingIntent = PendingIntent.getActivity(context, 777, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            return NotificationCompat.Action(R.drawable.ic_location_notif, context.getString(R.string.set_start), pendingIntent)
        }

        private fun createRouteAction(context: Context): NotificationCompat.Action {
            val intent = Intent(context, MainActivity2::class.java)
            intent.putExtra("fromNotification", true)
            intent.putExtra("route_key", true)
            val pendingIntent = PendingIntent.getActivity(context, 555, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            return NotificationCompat.Action(R.drawable.ic_route_notif, context.getString(R.string.route), pendingIntent)
        }

        private fun createSchemaAction(context: Context): NotificationCompat.Action {
            val intent = Intent(context, MainActivity2::class.java)
            intent.putExtra("fromNotification", true)
            intent.putExtra("schema_key", true)
            val pendingIntent = PendingIntent.getActivity(context, 888, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            return NotificationCompat.Action(R.drawable.ic_schema_notif, context.getString(R.string.schema), pendingIntent)
        }

        /**
         * Opens the system notification settings for this app's package; nothing happens when
         * activity is null or no activity resolves the intent, and NEW_TASK lets the settings
         * screen start outside the caller's task.
         */
        fun openNotificationSettings(activity: FragmentActivity?) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, 
activity?.packageName)
            if (activity != null && intent.resolveActivity(activity.packageManager) != null)
                activity.startActivity(intent)
        }

        /**
         * Creates the channel only when the manager is available and no channel with this id
         * exists yet, so the name, description, yellow light and silent sound are set once, on the
         * first build.
         */
        @TargetApi(Build.VERSION_CODES.O)
        private fun createChannel(context: Context, channelId: String, importance: Int) {
            val name = context.getString(R.string.app_name)
            val desc = context.getString(R.string.notifications_channel_description)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationManager != null && notificationManager.getNotificationChannel(channelId) == null) {
                val notificationChannel = NotificationChannel(channelId, name, importance)
                notificationChannel.description = desc
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.YELLOW
                notificationChannel.setSound(null, null)
                notificationManager.createNotificationChannel(notificationChannel)
            }
        }
    }
}
