/*
 * Launches MainActivity2 repeatedly in one application, so the "apprater" preferences, the intro
 * state and the queue of started activities carry over between launches within a test.
 * firstLaunchDaysAgo seeds the rater's launch count and first-launch time before a launch. Every
 * controller is kept so tearDown can destroy activities a test left running.
 */
package com.pritelix.metrokievfree

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The prompts of the main screen: the app rater, the intro and the exit dialog. */
@RunWith(RobolectricTestRunner::class)
class MainPromptsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val rater = app.getSharedPreferences("apprater", 0)
    private val controllers = mutableListOf<ActivityController<MainActivity2>>()

    @After
    fun tearDown() = controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    private fun launch(): MainActivity2 =
        Robolectric.buildActivity(MainActivity2::class.java).setup().also { controllers.add(it) }.get()

    private fun raterDialog(activity: MainActivity2) =
        activity.supportFragmentManager.findFragmentByTag("AppRaterDialog") as DialogFragment?

    private fun firstLaunchDaysAgo(days: Long, launches: Long) = rater.edit()
        .putLong("launch_count", launches)
        .putLong("date_firstlaunch", System.currentTimeMillis() - days * 24 * 3600 * 1000).commit()

    @Test
    fun raterAppearsOnlyPastItsCounts() {
        // With eight launches stored, this launch shows no rater but the next one does;
        // rateWithoutAStoreClosesTheRater starts from nine and gets the rater on its first launch.
        firstLaunchDaysAgo(8, 8)
        assertNull(raterDialog(launch()))
        val activity = launch()
        val dialog = raterDialog(activity)!!
        dialog.requireView().findViewById<View>(R.id.exitBtn).performClick()
        // The rate button opens the store listing for this package through the application, so the
        // intent is read from the app's started-activity queue.
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + app.packageName, store.dataString)
        // Although both counts are now far past their thresholds, the rater stays hidden once its
        // rate button has been pressed above.
        firstLaunchDaysAgo(30, 50)
        assertNull(raterDialog(launch()))
    }

    @Test
    fun rateWithoutAStoreClosesTheRater() {
        firstLaunchDaysAgo(8, 9)
        val activity = launch()
        // With activity checking on, starting an intent that no activity resolves fails; the rater
        // must close even then.
        shadowOf(app).checkActivities(true)
        raterDialog(activity)!!.requireView().findViewById<View>(R.id.exitBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(raterDialog(activity))
    }

    @Test
    fun raterWaitsSevenDaysAfterFirstLaunch() {
        // Twenty launches are not enough while the first launch is only six days old.
        firstLaunchDaysAgo(6, 20)
        assertNull(raterDialog(launch()))
    }

    /**
     * Drains the started-activity queue until the intro's intent appears; returns null once the
     * queue is empty.
     */
    private fun startedIntro(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == IntroActivity::class.java.name }

    @Test
    fun introShowsOnceOnFirstLaunch() {
        launch()
        val intro = startedIntro()!!
        // Leaving the intro with back is enough for the next launch to skip it.
        Robolectric.buildActivity(IntroActivity::class.java, intro).setup().get().onBackPressed()
        // Clears intents left from the first launch so that only the second launch's intents are
        // searched.
        shadowOf(app).clearNextStartedActivities()
        launch()
        assertNull(startedIntro())
    }

    @Test
    fun backOpensExitDialogWhoseExitClosesTheApp() {
        val activity = launch()
        fun exitDialog(): DialogFragment {
            activity.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            return activity.supportFragmentManager.findFragmentByTag("ExitDialog") as DialogFragment
        }
        val cancelled = exitDialog()
        // The exit dialog carries an ad view in its container.
        assertNotNull(cancelled.requireView().findViewById<ViewGroup>(R.id.adContainer).getChildAt(0))
        cancelled.requireView().findViewById<View>(R.id.cancelBtn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
        // Cancelling keeps the activity running, with a view in the main screen's ad container.
        assertNotNull(activity.findViewById<ViewGroup>(R.id.admobContainer).getChildAt(0))
        exitDialog().requireView().findViewById<View>(R.id.exitBtn).performClick()
        assertTrue(activity.isFinishing)
    }
}
