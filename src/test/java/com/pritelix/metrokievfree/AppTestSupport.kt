/*
 * startServer writes the server's base URL through PreferenceHelper, so later getSourceUrl calls
 * return it until something overwrites it. idleUntil polls with real sleeps because work on other
 * threads is not driven by the looper. resetDatabase closes AppDatabase and clears its static
 * INSTANCE field by reflection.
 */
package com.pritelix.metrokievfree

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.pritelix.metrokievfree.db.AppDatabase
import com.pritelix.metrokievfree.utils.PreferenceHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.util.concurrent.CountDownLatch

/** What the tests share: the server stand-in as the app's source, and waiting on the main looper. */
object AppTestSupport {
    /** Starts the server stand-in (0: any free port) and points the app's source URL at it. */
    @JvmStatic
    @JvmOverloads
    fun startServer(port: Int = 0): StubServer {
        val server = StubServer.start(port)
        PreferenceHelper.setSourceUrl(RuntimeEnvironment.getApplication(), server.baseUrl())
        return server
    }

    /** Runs the main looper until the condition holds; fails after the timeout. */
    @JvmStatic
    @JvmOverloads
    fun idleUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // Each round runs everything queued on the main looper before checking; check throws
            // IllegalStateException, with the timeout in the message, once the deadline passes.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            Thread.sleep(20)
        }
    }

    /** Taps the point (x, y) of the view through its window, as a finger does: what lies on top takes it. */
    @JvmStatic
    fun tap(view: View, x: Float, y: Float) {
        val origin = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        // Both events share the downTime, with UP 50 ms later. x and y are offset by the view's
        // window position because the root view takes window coordinates.
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to time, MotionEvent.ACTION_UP to time + 50)) {
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, at, action, origin[0] + x, origin[1] + y, 0))
        }
    }

    /** Closes the app's database once its pending writes are done, as a process end does. */
    @JvmStatic
    fun resetDatabase() {
        // await returns once the empty task, queued behind earlier ioExecutor work, has run.
        CountDownLatch(1).also { latch -> AppExecutors.ioExecutor.execute { latch.countDown() } }.await()
        AppDatabase.getInstance()?.close()
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }
}
