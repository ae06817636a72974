/*
 * A Robolectric test of MainActivity2's two banners against StubServer. It waits until both
 * AdvImageViews are visible and checks the model each received. It then clicks each banner and
 * expects a dialog fragment under a fixed tag. The server is started before setup so that
 * startServer has already pointed the stored source URL at it.
 */
package com.pritelix.metrokievfree

import android.os.Looper
import android.view.View
import com.pritelix.metrokievfree.dialog.AdvertiseDialog
import com.pritelix.metrokievfree.dialog.RemoveAdsDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class AdBannersTest {
    private var server: StubServer? = null
    private val controller = Robolectric.buildActivity(MainActivity2::class.java)

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server?.stop()
    }

    @Test
    fun tappedBannersOpenTheirDialogs() {
        server = AppTestSupport.startServer()
        val activity = controller.setup().get()
        val top = activity.findViewById<AdvImageView>(R.id.topAdv)
        val bottom = activity.findViewById<AdvImageView>(R.id.bottomAdv)
        AppTestSupport.idleUntil { top.visibility == View.VISIBLE && bottom.visibility == View.VISIBLE }
        assertEquals("${server!!.baseUrl()}advs/default_en.png", top.advModel!!.path)
        assertEquals("removeAdv-en", bottom.advModel!!.action)

        top.performClick()
        // performClick runs only the click handler; idling the main looper then runs what that
        // handler posted, such as a pending fragment transaction, before the tag lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("AdvDialog") is AdvertiseDialog)
        bottom.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("RemoveAdvDialog") is RemoveAdsDialog)
    }
}
