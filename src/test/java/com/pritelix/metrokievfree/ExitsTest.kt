/*
 * Checks, under Robolectric, how choosing a station exit changes the wagons that RouteDialog
 * highlights, and how MapsActivity draws exit markers. mainWithRoute starts the server, waits for
 * exits and sets a route. routeWagons opens the route dialog and reads which wagon icons are blue.
 * openSchema and googleMap open the schema screen and its map. An exit choice reaches the route
 * through a sticky SelectedExitHolder on the default EventBus. tearDown clears those sticky
 * events, the server and the night mode so one test cannot leak into the next.
 */
package com.pritelix.metrokievfree

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment
import com.google.android.gms.maps.GoogleMap
import com.pritelix.metrokievfree.dialog.ExitListDialog
import com.pritelix.metrokievfree.dialog.RouteDialog
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.utils.SelectedExitHolder
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ExitsTest {
    /**
     * Only the route tests start a server, so this stays null elsewhere and tearDown stops it only
     * when set.
     */
    private var server: StubServer? = null

    @After
    fun tearDown() {
        server?.stop()
        // Sticky events outlive a test; without this, an exit chosen in one test would still
        // narrow the wagons in the next.
        EventBus.getDefault().removeAllStickyEvents()
        // darkThemeGivesTheNightMapStyle sets night mode process-wide; resetting it keeps
        // mapsActivityPlacesNoMarkerForANegativeId's null map style valid.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    }

    /**
     * Runs only the work already queued on the main looper; loads from the server need
     * AppTestSupport.idleUntil instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Main screen with the route Akademmistechko -> Khreshchatyk (exits 1, 2, 3 at wagons 1, 3, 5). */
    private fun mainWithRoute(): MainActivity2 {
        server = AppTestSupport.startServer()
        val main = Robolectric.buildActivity(MainActivity2::class.java).setup().get()
        // The wagons depend on station 10's exits, so the route is set only after they have
        // arrived.
        AppTestSupport.idleUntil { main.stations[10].exits.isNotEmpty() }
        main.setFrom(main.stations[0])
        main.setTo(main.stations[10])
        return main
    }

    /** The wagons RouteDialog's first row highlights (1..5). */
    private fun routeWagons(main: MainActivity2): List<Int> {
        main.findViewById<View>(R.id.route).performClick()
        idle()
        // The click queues the dialog, and the idle above lets it attach so it can be found by
        // tag.
        val dialog = main.supportFragmentManager.findFragmentByTag("RouteDialog") as RouteDialog
        val row = dialog.dialogView.findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(0)!!.itemView
        // A wagon counts as highlighted when its icon's resource entry name ends in "blue"; the
        // 0-based index becomes wagon 1..5, so blue icons at indexes 0, 2 and 4 give [1, 3, 5].
        val wagons = listOf(R.id.wagon1, R.id.wagon2, R.id.wagon3, R.id.wagon4, R.id.wagon5).withIndex().filter {
            val icon = shadowOf(row.findViewById<ImageView>(it.value).drawable).createdFromResId
            main.resources.getResourceEntryName(icon).endsWith("blue")
        }.map { it.index + 1 }
        // Dismissing lets the next call open a fresh dialog and find it by the same tag.
        dialog.dismiss()
        idle()
        return wagons
    }

    private fun openSchema(main: MainActivity2): SchemaActivity {
        main.findViewById<View>(R.id.schema).performClick()
        // Under Robolectric the click only records the intent, so SchemaActivity is built by hand
        // from the next started intent.
        val schema = Robolectric.buildActivity(SchemaActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // The exits button is enabled only once exits are loaded; clicking earlier would find no
        // list.
        AppTestSupport.idleUntil { schema.findViewById<View>(R.id.exitsButton).isEnabled }
        return schema
    }

    private fun googleMap(maps: MapsActivity): GoogleMap {
        var map: GoogleMap? = null
        (maps.supportFragmentManager.findFragmentById(R.id.map) as MapInfoWindowFragment).getMapAsync { map = it }
        // The callback sets map asynchronously; waiting for markers means callers see the finished
        // map, not just a map object.
        AppTestSupport.idleUntil { map?.markers?.isNotEmpty() == true }
        return map!!
    }

    private fun exit(id: Int, lat: Double, lon: Double) =
        Gson().fromJson("""{"id":$id,"wagonno":1,"lat":$lat,"lon":$lon}""", ExitModel::class.java)

    private fun mapsWith(vararg exits: ExitModel): MapsActivity = Robolectric.buildActivity(MapsActivity::class.java,
        Intent().putExtra(SchemaActivity.METRO_ID, 10).putParcelableArrayListExtra(SchemaActivity.EXITS_LIST, arrayListOf(*exits)))
        .setup().get()

    @Test
    fun exitChosenInTheListSetsTheRouteWagon() {
        val main = mainWithRoute()
        // Before any exit is chosen, all three exits' wagons are lit.
        assertEquals(listOf(1, 3, 5), routeWagons(main))
        val schema = openSchema(main)
        schema.findViewById<View>(R.id.exitsButton).performClick()
        idle()
        val list = (schema.supportFragmentManager.findFragmentByTag("SchemaExitsListDialog") as ExitListDialog)
            .dialogView.findViewById<RecyclerView>(R.id.recyclerView)
        // There are three exits, in order, so adapter position 1 is exit "2".
        assertEquals(3, list.adapter!!.itemCount)
        val item = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("2", item.findViewById<TextView>(R.id.exitNumber).text)
        item.performClick()
        idle()
        // Choosing an exit closes the schema screen and leaves only that exit's wagon, 3.
        assertTrue(schema.isFinishing)
        assertEquals(listOf(3), routeWagons(main))
        main.setTo(main.stations[5]) // Shuliavska: the exit chosen for Khreshchatyk goes with it
        assertEquals(listOf(1, 2, 3, 5), routeWagons(main))
    }

    @Test
    fun exitChosenOnTheMapSetsTheRouteWagon() {
        val main = mainWithRoute()
        val schema = openSchema(main)
        schema.findViewById<View>(R.id.mapButton).performClick()
        // As in openSchema, the map click only records an intent, which MapsActivity is then built
        // from.
        val maps = Robolectric.buildActivity(MapsActivity::class.java, shadowOf(schema).nextStartedActivity).setup().get()
        val map = googleMap(maps)
        assertEquals(3, map.markers.size)

        val mapFragment = maps.supportFragmentManager.findFragmentById(R.id.map) as MapInfoWindowFragment
        // The marker at index 2 is exit 3. Clicking it opens its info window as the map fragment's
        // only child fragment.
        map.clickMarker(map.markers[2])
        val window = mapFragment.childFragmentManager.fragments.single() as ExitInfoFragment
        assertEquals("3", window.requireView().findViewById<TextView>(R.id.exitNumber).text)
        window.requireView().findViewById<View>(R.id.button).performClick()
        // The button both shows a toast and posts exit 3 as a sticky event, which routeWagons then
        // reads as wagon 5.
        assertNotNull(ShadowToast.getLatestToast())
        assertEquals(3, EventBus.getDefault().getStickyEvent(SelectedExitHolder::class.java)?.exit?.exitId)

        assertEquals(listOf(5), routeWagons(main))
    }

    @Test
    fun mapsActivityPlacesNoMarkerForANegativeId() {
        // The exit with id -1 gets no marker. The one marker is exit 4, at latitude 50.45, and the
        // camera zooms to 19 on it.
        val map = googleMap(mapsWith(exit(-1, 50.44, 30.52), exit(4, 50.45, 30.53)))
        assertEquals(1, map.markers.size)
        assertEquals(50.45, map.markers[0].position.latitude, 0.0)
        assertNotNull(map.markers[0].icon?.bitmap)
        assertEquals(19f, map.cameraPosition.zoom)
        // With no night mode set, the map keeps its default style.
        assertNull(map.mapStyle)
    }

    @Test
    fun mapsActivityWithOnlyANegativeIdKeepsTheStartingView() {
        var map: GoogleMap? = null
        (mapsWith(exit(-1, 50.44, 30.52)).supportFragmentManager.findFragmentById(R.id.map) as MapInfoWindowFragment).getMapAsync { map = it }
        idle()
        assertEquals(0, map!!.markers.size)
        // With no marker to focus on, the camera stays at its starting zoom of 12.
        assertEquals(12f, map!!.cameraPosition.zoom)
    }

    @Test
    fun darkThemeGivesTheNightMapStyle() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        assertNotNull(googleMap(mapsWith(exit(1, 50.45, 30.53))).mapStyle)
    }

    @Test
    fun mapsActivityClosesWithoutExtras() {
        assertTrue(Robolectric.buildActivity(MapsActivity::class.java).setup().get().isFinishing)
    }
}
