/*
 * Checks three things: that station schema pictures are downloaded from the stub server into the
 * app's files directory and shown by SchemaActivity, that a failed download toasts and keeps the
 * stored version so the next run tries again, and that the notification action opens the schema
 * screen without pictures. The second test points the stub server at a temporary copy of its data
 * through the stubs.data system property; tearDown clears the property and deletes the copy.
 * schemaOpenedBy takes the intent MainActivity2 last started, checks that it targets
 * SchemaActivity and builds that activity from it.
 */
package com.pritelix.metrokievfree

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.pritelix.metrokievfree.utils.PreferenceHelper
import com.pritelix.metrokievfree.utils.SchemaStartEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SchemaTest {
    private var server: StubServer? = null

    /**
     * A fresh temporary directory for each test, so deleting files in it leaves the checked-in
     * data intact.
     */
    private val data = Files.createTempDirectory("stubs-data").toFile()

    @After
    fun tearDown() {
        server?.stop()
        System.clearProperty("stubs.data")
        data.deleteRecursively()
    }

    private fun schemaOpenedBy(main: MainActivity2): SchemaActivity {
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SchemaActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(SchemaActivity::class.java, intent).setup().get()
    }

    @Test
    fun downloadedSchemasAreShownBySchemaActivity() {
        server = AppTestSupport.startServer()
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // The stored schemas version moves to "2" once the download completes.
        AppTestSupport.idleUntil { PreferenceHelper.getSchemasVersion(main) == "2" }
        assertEquals(View.GONE, main.findViewById<View>(R.id.progressOverlay).visibility)
        assertEquals(100, main.findViewById<ProgressBar>(R.id.metro_progress).progress)
        assertTrue(File(main.filesDir, "10b.png").exists())

        // The overlay as the downloader shows it: a tap where Lines sits hides it and leaves Lines shut.
        EventBus.getDefault().post(SchemaStartEvent())
        val lines = main.findViewById<View>(R.id.openButton)
        // Taps the middle of the Lines button, and the overlay takes the tap.
        AppTestSupport.tap(lines, lines.width / 2f, lines.height / 2f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.progressOverlay).visibility)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.buttonContainer).visibility)

        main.onSchemaRequested(10)
        val schema = schemaOpenedBy(main)
        assertEquals(10, schema.intent.getIntExtra(SchemaActivity.METRO_ID, -1))
        listOf(R.id.schemaImage1, R.id.schemaImage2, R.id.schemaImage3).forEach {
            val image = schema.findViewById<ImageView>(it)
            assertEquals(View.VISIBLE, image.visibility)
            assertNotNull(image.drawable)
        }
        assertEquals(View.GONE, schema.findViewById<View>(R.id.notDownloadedText).visibility)
    }

    @Test
    fun failedDownloadSaysSoAndLeavesTheDirForTheNextRun() {
        File("stubs/data").copyRecursively(data)
        // Removing one picture makes that station's download fail.
        File(data, "schemas/39/zoloti_vorota/39f.png").delete()
        System.setProperty("stubs.data", data.path)
        server = AppTestSupport.startServer()
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        AppTestSupport.idleUntil { PreferenceHelper.getSchemasSet(main).isNotEmpty() }
        assertEquals(main.getString(R.string.schemas_failed), ShadowToast.getTextOfLatestToast())
        // Only the stations whose files all arrived are stored; the one with the deleted file is
        // absent.
        assertEquals(setOf("10/khreshchatyk", "25/maidan_nezalezhnosti"), PreferenceHelper.getSchemasSet(main))
        // The version stays "0", so the next run downloads again.
        assertEquals("0", PreferenceHelper.getSchemasVersion(main))
    }

    @Test
    fun notificationSchemaActionOpensToStationWithoutPictures() {
        // No server runs here, so no pictures are downloaded.
        val controller = Robolectric.buildActivity(MainActivity2::class.java).setup()
        val main = controller.get()
        main.setFrom(main.stations[0])
        main.setTo(main.stations[5])
        // The intent reaches the running activity through onNewIntent; with a route planned, the
        // schema opens at its destination, station 5.
        controller.newIntent(Intent(main, MainActivity2::class.java).putExtra("schema_key", true))
        val schema = schemaOpenedBy(main)
        assertEquals(5, schema.intent.getIntExtra(SchemaActivity.METRO_ID, -1))
        assertEquals(View.VISIBLE, schema.findViewById<View>(R.id.notDownloadedText).visibility)
        assertEquals(View.GONE, schema.findViewById<View>(R.id.schemaImage1).visibility)
    }
}
