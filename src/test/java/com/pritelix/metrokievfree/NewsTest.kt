/*
 * Tests the news section opened from MainActivity2's navigation bar: the list with its loading
 * dialog, the 15-day filter, the article rendered in a WebView, back navigation and both error
 * paths. The server listens on port 8080, the host and port that article image links point to. The
 * stubs.data property can point it at a temporary folder holding its own news.json; tearDown
 * clears that property so later tests get the default data. rows() forces a layout so the
 * RecyclerView creates the child views that the tests read and click.
 */
package com.pritelix.metrokievfree

import android.app.ProgressDialog
import android.os.Looper
import android.util.Base64
import android.view.View
import android.widget.ImageButton
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty("stubs.data")
    }

    /**
     * Dates are computed from today, in dd.MM.yyyy form, so the expectations hold whatever day the
     * tests run.
     */
    private fun day(daysAgo: Long) = LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

    /** Opens the news from the navigation bar and waits for its list. */
    private fun openNewsList(): Pair<MainActivity2, NewsListFragment> {
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        activity.findViewById<View>(R.id.news).performClick()
        // Runs the fragment transaction now, so the container already holds the list fragment.
        activity.supportFragmentManager.executePendingTransactions()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NewsListFragment
        // The list is pushed onto the back stack above the main screen, which is why back later
        // returns to the map.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        val dialog = ShadowDialog.getLatestDialog() as ProgressDialog
        assertEquals(activity.getString(R.string.loading_news), shadowOf(dialog).message.toString())
        // The progress dialog hides when loading ends, whether it succeeds or fails.
        AppTestSupport.idleUntil { !dialog.isShowing }
        return activity to fragment
    }

    private fun rows(fragment: NewsListFragment): List<Triple<CharSequence, CharSequence, CharSequence>> {
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.newsList)
        // Without a measure and a fixed 1000×5000 layout, the RecyclerView has no child views to
        // read.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            Triple(it.findViewById<TextView>(R.id.title).text, it.findViewById<TextView>(R.id.date).text,
                it.findViewById<TextView>(R.id.description).text)
        }
    }

    @Test
    fun newsListShowsOnlyTheLast15Days() {
        server = AppTestSupport.startServer(8080)
        val (_, fragment) = openNewsList()
        assertEquals(1, fragment.requireView().findViewById<android.view.ViewGroup>(R.id.admobContainer).childCount)
        val rows = rows(fragment)
        // Only four items fall within the last 15 days, and they appear in this order.
        assertEquals(listOf("New trains on the Red line", "Escalator repair at Arsenalna",
            "Longer hours on the holiday", "Contactless payment at every turnstile"), rows.map { it.first.toString() })
        assertEquals(day(1) to "Three renewed trains start carrying passengers on the Red line.",
            rows[0].let { it.second.toString() to it.third.toString() })
    }

    @Test
    fun noNewsInThe15DaysShowsThePlaceholder() {
        val data = tmp.newFolder()
        // A single item 16 days old falls outside the window, so the list is left empty.
        data.resolve("news.json").writeText("""[{"node":7,"daysAgo":16,"image":"","title":"Old","summary":"","text":[]}]""")
        // Set before the server starts, so the server reads news.json from this folder.
        System.setProperty("stubs.data", data.toString())
        server = AppTestSupport.startServer(8080)
        val (_, fragment) = openNewsList()
        val placeholder = fragment.requireView().findViewById<TextView>(R.id.place_holder_text)
        assertEquals(View.VISIBLE, placeholder.visibility)
        assertEquals(fragment.getString(R.string.news_empty), placeholder.text.toString())
        assertEquals(0, rows(fragment).size)
    }

    @Test
    fun tapOpensTheArticleAndBackReturnsToListThenMap() {
        server = AppTestSupport.startServer(8080)
        val (activity, fragment) = openNewsList()
        // Lays out the list so that child 0 exists to be clicked.
        rows(fragment)
        fragment.requireView().findViewById<RecyclerView>(R.id.newsList).getChildAt(0).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val details = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NewsDetailsFragment
        val webView = details.requireView().findViewById<WebView>(R.id.webView)
        AppTestSupport.idleUntil { shadowOf(webView).lastLoadData != null }
        // The WebView's last load data is Base64-encoded HTML and is decoded before checking.
        val html = String(Base64.decode(shadowOf(webView).lastLoadData.data, Base64.DEFAULT))
        assertTrue(html, html.contains("<h2>New trains on the Red line</h2>") && html.contains("Trains #12 to #14 have"))
        assertTrue(html, html.contains("body{background: #"))
        assertTrue(html, html.contains("src=\"http://localhost:8080/files/news/train.png\""))
        // Links, tags, rating markup and the date are stripped from the article; the date moves to
        // the toolbar title.
        assertFalse(html, html.contains("href") || html.contains("Tags: metro") || html.contains("fivestar") || html.contains(day(1)))
        val toolbar = details.requireView().findViewById<Toolbar>(R.id.toolbar)
        assertEquals(day(1), toolbar.title)
        // the back arrow lies under the main screen's Lines button: the article takes the tap
        val back = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }
        // A real touch at the centre, not performClick, so hit-testing decides which view gets the
        // tap.
        AppTestSupport.tap(back, back.width / 2f, back.height / 2f)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is NewsListFragment)
        // The list keeps its four rows when the article is popped.
        assertEquals(4, rows(fragment).size)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // The second back pops the list too, leaving the container empty.
        assertEquals(null, activity.supportFragmentManager.findFragmentById(R.id.fragment_container))
    }

    @Test
    fun failedListLoadShowsTheErrorAndClosesTheList() {
        // No server is started here, so the list load fails.
        val activity = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        activity.findViewById<View>(R.id.news).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NewsListFragment
        val placeholder = fragment.requireView().findViewById<TextView>(R.id.place_holder_text)
        // On failure the list is popped off the back stack, and the placeholder shows the error
        // text before the fragment leaves.
        AppTestSupport.idleUntil { activity.supportFragmentManager.backStackEntryCount == 0 }
        assertEquals(activity.getString(R.string.error_loading_news), placeholder.text.toString())
        assertEquals(null, activity.supportFragmentManager.findFragmentById(R.id.fragment_container))
    }

    @Test
    fun failedArticleLoadShowsTheToastAndReturnsToTheList() {
        server = AppTestSupport.startServer(8080)
        val (activity, fragment) = openNewsList()
        rows(fragment)
        // The server is stopped only after the list loads, so just the article request fails.
        server?.stop()
        server = null
        fragment.requireView().findViewById<RecyclerView>(R.id.newsList).getChildAt(1).performClick()
        AppTestSupport.idleUntil { ShadowToast.showedCustomToast(activity.getString(R.string.error_loading_news), R.id.textView1) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is NewsListFragment)
        // The list stays, still one back-stack entry deep.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
    }
}
