/*
 * Drives the rows of the settings screen from MainActivity2: sending an error report to the stub
 * server, switching the language and the dark theme, and the advertise dialog whose phone numbers
 * come from the server. openRow opens the settings through the more button and clicks a preference
 * by key. The test then finds that row's dialog by fragment tag and works its views. The default
 * locale and the night mode are process-wide, so tearDown restores both, together with destroying
 * the activity and stopping any server.
 */
package com.pritelix.metrokievfree

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import com.pritelix.metrokievfree.utils.PreferenceHelper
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
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.nio.file.Files
import java.util.Locale

/** The rows of SettingsFragment, opened through the navigation bar's more button. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Read when the test instance is built, before any test changes it.
     */
    private val locale = Locale.getDefault()
    private var server: StubServer? = null
    private var controller: ActivityController<MainActivity2>? = null

    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        server?.stop()
        // Night mode is process-wide, so it is put back to following the system for the next test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        Locale.setDefault(locale)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Keeps the controller so tearDown and the recreation checks can reach the current activity.
     */
    private fun start(): MainActivity2 =
        Robolectric.buildActivity(MainActivity2::class.java).setup().also { controller = it }.get()

    private fun openRow(activity: MainActivity2, key: String) {
        activity.findViewById<View>(R.id.more).performClick()
        idle()
        val settings = activity.supportFragmentManager.findFragmentByTag("Settings") as SettingsFragment
        // The more button shows the fragment tagged "Settings", so the cast holds once the looper
        // has run.
        settings.findPreference<Preference>(key)!!.performClick()
        idle()
    }

    private fun dialogView(activity: MainActivity2, tag: String): View =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireView()

    /**
     * Toasts here use a custom view; this reads its text view, or gives null when no toast was
     * shown.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.textView1)?.text?.toString()

    /**
     * The reports file is absent until the first report arrives, which counts as no lines.
     */
    private fun reportLines(server: StubServer) =
        if (Files.exists(server.reportsFile())) Files.readAllLines(server.reportsFile()) else emptyList()

    @Test
    fun reportReachesTheServerAndAnEmptyOneDoesNot() {
        val server = AppTestSupport.startServer().also { server = it }
        // Counts the lines already in the file so only this test's report is checked.
        val before = reportLines(server).size
        val activity = start()
        openRow(activity, "reportError_preference")
        val view = dialogView(activity, "ReportErrorDialog")
        view.findViewById<View>(R.id.send_report_button).performClick()
        idle()
        // An empty message is refused in the app with a toast and never sent.
        assertEquals(activity.getString(R.string.no_message), toast())
        assertEquals(before, reportLines(server).size)

        view.findViewById<EditText>(R.id.reportErrorEdittext).setText("Exit 2 is closed")
        view.findViewById<View>(R.id.send_report_button).performClick()
        AppTestSupport.idleUntil { toast() == activity.getString(R.string.problem_sent) }
        // single() also checks that exactly one line was added.
        val report = reportLines(server).drop(before).single()
        // The report goes out as JSON with the typed message and a phone field; the line itself is
        // the failure message.
        assertTrue(report, report.contains("\"message\":\"Exit 2 is closed\"") && report.contains("\"phone\":"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("ReportErrorDialog"))
    }

    @Test
    fun reportWithoutServerToastsNotSent() {
        // Starting and stopping a server at once leaves nothing listening, so sends fail.
        AppTestSupport.startServer().stop()
        val activity = start()
        openRow(activity, "reportError_preference")
        val view = dialogView(activity, "ReportErrorDialog")
        view.findViewById<EditText>(R.id.reportErrorEdittext).setText("Exit 2 is closed")
        view.findViewById<View>(R.id.send_report_button).performClick()
        AppTestSupport.idleUntil { toast() == activity.getString(R.string.problem_not_sent) }
        // A failed send leaves the dialog open for another try.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ReportErrorDialog"))
        // closed before the reply comes: the toast still shows
        ShadowToast.reset()
        view.findViewById<View>(R.id.send_report_button).performClick()
        (activity.supportFragmentManager.findFragmentByTag("ReportErrorDialog") as DialogFragment).dismiss()
        activity.supportFragmentManager.executePendingTransactions()
        AppTestSupport.idleUntil { toast() == activity.getString(R.string.problem_not_sent) }
    }

    @Test
    fun ukrainianShowsUkrainianStationNames() {
        val activity = start()
        assertEquals("Akademmistechko", activity.stations[0].title)
        activity.onFromSelected(0)
        activity.onToSelected(17)
        openRow(activity, "language_preference")
        dialogView(activity, "LanguageDialog").findViewById<RadioGroup>(R.id.languageGroup).check(R.id.ukr)
        idle()
        // The language change recreates the activity, and the controller now holds the new one.
        val recreated = controller!!.get()
        assertFalse(recreated === activity)
        assertEquals("Академмістечко", recreated.stations[0].title)
        // the route stays, its stations named in the new language
        assertEquals(listOf(0, 17), listOf(recreated.route.first().metroId, recreated.route.last().metroId))
        assertEquals(listOf("Академмістечко", "Лісова"), listOf(R.id.fromEditText, R.id.toEditText)
            .map { recreated.findViewById<EditText>(it).text.toString() })
        // The settings screen comes back with the recreated activity, with its titles in the new
        // language.
        val settings = recreated.supportFragmentManager.findFragmentByTag("Settings") as SettingsFragment
        assertEquals("Мова", settings.findPreference<Preference>("language_preference")!!.title)
    }

    @Test
    fun darkThemeSurvivesRestart() {
        val activity = start()
        openRow(activity, "dark_theme_preference")
        val created = mutableListOf<Activity>()
        // Registered after the settings row opens, so only activities created by the theme switch
        // are recorded.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { if (activity is MainActivity2) created.add(activity) }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
        dialogView(activity, "DarkThemeDialog").findViewById<RadioGroup>(R.id.dark_theme_group).check(R.id.dark_yes)
        idle()
        // The switch creates exactly one MainActivity2, and it is the one the controller holds.
        assertEquals(listOf(controller!!.get()), created) // the screen switches once
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode(controller!!.get()))
        // The theme dialog does not come back with the recreated activity.
        assertNull(controller!!.get().supportFragmentManager.findFragmentByTag("DarkThemeDialog"))

        controller!!.pause().stop().destroy()
        // A new process starts in the default mode; MyApplication applies the stored choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (app as MyApplication).onCreate()
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode(start()))
    }

    /**
     * Keeps only the night bits of the configuration's uiMode, so the result compares directly
     * with UI_MODE_NIGHT_YES.
     */
    private fun nightMode(activity: MainActivity2) = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

    @Test
    fun advertiseListsStoredNumbersAndTapDials() {
        server = AppTestSupport.startServer()
        val activity = start()
        // The phone numbers arrive from the server after start, so the advertise row is opened
        // only once they are stored.
        AppTestSupport.idleUntil { PreferenceHelper.getNumbersArray(app).isNotEmpty() }
        openRow(activity, "advertise_preference")
        val adv = dialogView(activity, "AdvDialog")
        // With the server's data loaded, the text differs from default_adv_description, which the
        // last test shows without it.
        assertEquals("Place your advertisement in the Kyiv metro app. Call us:",
            adv.findViewById<TextView>(R.id.descriptionTextView).text.toString())
        adv.findViewById<View>(R.id.callBtn).performClick()
        idle()
        val list = dialogView(activity, "CallDialog").findViewById<ListView>(R.id.numberList)
        assertEquals(listOf("+380440000101", "+380670000102"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // Taps the second number's row.
        list.adapter.getView(1, null, list).findViewById<View>(R.id.text).performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent carries the number as the scheme-specific part of its data URI, so the
        // dialer shows it without calling.
        assertEquals("+380670000102", dial.data!!.schemeSpecificPart)
    }

    @Test
    fun advertiseWithoutNumbersHidesCallAndShowsDefaultText() {
        // No server listens, so no numbers are stored and the dialog falls back to its defaults.
        AppTestSupport.startServer().stop()
        val activity = start()
        openRow(activity, "advertise_preference")
        val adv = dialogView(activity, "AdvDialog")
        assertEquals(activity.getString(R.string.default_adv_description),
            adv.findViewById<TextView>(R.id.descriptionTextView).text.toString())
        assertEquals(View.GONE, adv.findViewById<View>(R.id.callBtn).visibility)
    }
}
