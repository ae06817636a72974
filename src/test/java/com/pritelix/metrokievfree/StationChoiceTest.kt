/*
 * Robolectric tests of the four ways MainActivity2 gets its from and to stations: a tap on the map
 * opens FromToDialog, the user picks an autocomplete suggestion, confirms a line's wheel, or
 * presses the swap button. Each test gets a new instance of the class. The init block resets the
 * database, then the property initializers build and start a new activity, and tearDown destroys
 * that activity and resets again. Tests advance the main looper with idle or
 * AppTestSupport.idleUntil before they read activity state.
 */
package com.pritelix.metrokievfree

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import com.pritelix.metrokievfree.dialog.FromToDialog
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.wheel.WheelView
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowListPopupWindow
import java.time.Duration

/** Lets the history writes finish, then drops the database an earlier test left (Robolectric closes it). */
@RunWith(RobolectricTestRunner::class)
class StationChoiceTest {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this reset
     * happens before the activity below is built.
     */
    init {
        AppTestSupport.resetDatabase()
    }
    private val controller: ActivityController<MainActivity2> = Robolectric.buildActivity(MainActivity2::class.java).setup()
    private val activity = controller.get()

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        AppTestSupport.resetDatabase()
    }

    /**
     * Moves the main looper's clock forward one second, so work posted or delayed within that
     * second runs before the asserts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun mapTapOnStationOpensFromToDialogWhoseButtonsSetFromAndTo() {
        val map = activity.findViewById<ImageView>(R.id.mapImage)
        // The map may still have no drawable right after setup, so the test waits for one before
        // it reads sizes.
        AppTestSupport.idleUntil { map.drawable != null }
        val drawable = map.drawable as BitmapDrawable
        // picture coordinates -> view coordinates, the way the ImageView shows the picture
        val scale = drawable.intrinsicWidth.toFloat() / drawable.bitmap.width
        fun tapStation(id: Int): FromToDialog {
            val bounds = activity.stations[id].bounds
            // Bounds are scaled from bitmap pixels to the drawable's intrinsic units: a 2000-pixel
            // bitmap shown at intrinsic width 1000 gives scale 0.5, so a centre at x 800 becomes
            // 400 before the image matrix maps it.
            val point = floatArrayOf(bounds.exactCenterX() * scale, bounds.exactCenterY() * scale)
            // mapPoints overwrites the array in place with the point after the ImageView's current
            // matrix, so the tap lands where the station is drawn.
            map.imageMatrix.mapPoints(point)
            AppTestSupport.tap(map, point[0], point[1])
            idle()
            // The cast throws if no dialog with this tag is showing, which fails the test at the
            // station that opened none.
            return activity.supportFragmentManager.findFragmentByTag("FromToDialog") as FromToDialog
        }
        // every station shows between the fields and the bottom bars, and a tap on it opens its dialog
        for (station in activity.stations) tapStation(station.metroId).run {
            assertEquals(station.metroId, requireArguments().getParcelable<MetroModel>("metroKey")!!.metroId)
            // The dialog is dismissed before the next tap, so each lookup by tag finds the dialog
            // that tap opened.
            dismiss()
        }
        // Station 10 becomes the start through its dialog's from button, then station 40 the end
        // through the to button.
        tapStation(10).dialogView.findViewById<View>(R.id.fromBtn).performClick()
        tapStation(40).dialogView.findViewById<View>(R.id.toBtn).performClick()
        idle()
        assertEquals(10, activity.fromStation?.metroId)
        assertEquals(40, activity.toStation?.metroId)
        assertEquals("Khreshchatyk", activity.findViewById<AutoCompleteTextView>(R.id.fromEditText).text.toString())
    }

    @Test
    fun suggestionSetsItsField() {
        val to = activity.findViewById<AutoCompleteTextView>(R.id.toEditText)
        to.requestFocus()
        to.setText("lisov")
        // The adapter may not be set yet and filtering finishes later; runCatching turns a failed
        // read into false, so the wait lasts until "lisov" leaves exactly one suggestion.
        AppTestSupport.idleUntil { runCatching { to.adapter.count == 1 }.getOrDefault(false) }
        // Robolectric's window is never "app visible", so the field cannot open its list itself
        to.showDropDown()
        idle()
        // Clicking that row must set the to station and replace the typed text with the full name.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0)
        assertEquals(17, activity.toStation?.metroId)
        assertEquals("Lisova", to.text.toString())
    }

    @Test
    fun confirmedWheelSetsTheFocusedField() {
        activity.findViewById<View>(R.id.openButton).performClick()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.buttonContainer).visibility)
        // The focused field decides whether the wheel sets from or to.
        activity.findViewById<View>(R.id.fromEditText).requestFocus()
        activity.findViewById<View>(R.id.blueButton).performClick()
        idle()
        val wheel = activity.findViewById<WheelView>(R.id.blueWheel)
        assertEquals(18, wheel.stations.size)
        // Item 7 is selected without animation, and the tap at the centre confirms it; item 7 of
        // the blue wheel is expected to be station 25.
        wheel.setCurrentItem(7, false)
        AppTestSupport.tap(wheel, wheel.width / 2f, wheel.height / 2f)
        idle()
        assertEquals(25, activity.fromStation?.metroId)
        assertEquals(View.INVISIBLE, wheel.visibility)
    }

    @Test
    fun swapButtonSwapsFromAndTo() {
        // The selection methods are called directly, so only the swap button's handling is under
        // test.
        activity.onFromSelected(0)
        activity.onToSelected(17)
        activity.findViewById<View>(R.id.switcherButton).performClick()
        idle()
        assertEquals(17, activity.fromStation?.metroId)
        assertEquals(0, activity.toStation?.metroId)
        assertEquals("Lisova", activity.findViewById<AutoCompleteTextView>(R.id.fromEditText).text.toString())
        // The route is rebuilt after the swap, so it must now run from 17 to 0.
        assertEquals(listOf(17, 0), listOf(activity.route.first().metroId, activity.route.last().metroId))
    }
}
