/*
 * Robolectric tests that run the app's server jobs against StubServer. They cover the station
 * repository behind StationViewModel (exits and cell numbers, each with a cached version),
 * SchemaDownloader (map pictures saved into filesDir) and the banner repository. Tests start the
 * server through AppTestSupport.startServer, and tearDown stops it. Expected values are read from
 * the same stubs/data files that StubServer answers from by default. Each launch builds a new
 * component and view model, and results are awaited with AppTestSupport.idleUntil before LiveData
 * values and PreferenceHelper entries are checked.
 */
package com.pritelix.metrokievfree.download

import android.app.Application
import android.net.ConnectivityManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pritelix.metrokievfree.AppTestSupport
import com.pritelix.metrokievfree.di.AppComponentHolder
import com.pritelix.metrokievfree.di.AppModule
import com.pritelix.metrokievfree.di.ContextHelper
import com.pritelix.metrokievfree.dialog.HistoryDialog
import com.pritelix.metrokievfree.map.StationViewModel
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.utils.LocaleHelper
import com.pritelix.metrokievfree.utils.PreferenceHelper
import com.pritelix.metrokievfree.utils.SchemaDownloadEndEvent
import com.pritelix.metrokievfree.utils.SchemaProgressEvent
import com.pritelix.metrokievfree.utils.SchemaStartEvent
import com.pritelix.metrokievfree.utils.SerialCodec
import com.pritelix.metrokievfree.utils.Utils
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** The app's data jobs, joined as the app joins them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ServerDataJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private var server: StubServer? = null
    /**
     * Schema events in arrival order; only filled after downloadSchemas registers this test with
     * EventBus.
     */
    private val events = mutableListOf<Any>()

    @After fun tearDown() {
        server?.stop()
        // This runs after every test, including those that never registered; EventBus then only
        // logs a warning.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe fun on(e: SchemaStartEvent) { events += e }
    @Subscribe fun on(e: SchemaProgressEvent) { events += e }
    @Subscribe fun on(e: SchemaDownloadEndEvent) { events += e }

    private fun data(name: String): JsonObject = JsonParser.parseString(File("stubs/data/$name").readText()).asJsonObject

    /** One app start: a new component and StationViewModel, as MainActivity2's injection makes them. */
    private fun launch(): StationViewModel {
        // HistoryDialog serves only as an injection target; its viewModelFactory is used directly,
        // so every call gives a new StationViewModel that no activity owns.
        val dialog = HistoryDialog()
        AppComponentHolder.builder().application(app).contextHelper(ContextHelper(app)).build().inject(dialog)
        return dialog.viewModelFactory.create(StationViewModel::class.java)
    }

    /**
     * Builds ApiService by hand from AppModule's providers: Gson goes into the converter factory,
     * and provideHttpUrl supplies the base URL.
     */
    private fun apiService(): ApiService = AppModule().let { it.provideApiService(it.provideGsonConverterFactory(it.provideGson()), it.provideHttpUrl(app)) }

    @Test fun metroRepositoryAppliesNewerExitsAndCellDataAndCachesThem() {
        server = AppTestSupport.startServer()
        val exits = data("exits.json"); val numbers = data("numbers.json")
        val names = exits["exits"].asJsonArray.map { s -> s.asJsonArray.map { it.asJsonObject["nameen"].asString } }
        // Each numbers line splits on "|" into ints; even positions are change indexes and odd
        // ones stop indexes, so "3|4|7|8" gives changeIndexes [3, 7] and stopIndexes [4, 8].
        val cells = numbers["lines"].asJsonArray.map { l -> l.asString.split("|").map { it.toInt() } }
        fun check(stations: List<MetroModel>) {
            assertEquals(52, stations.size)
            stations.forEachIndexed { i, s ->
                assertEquals(names[i], s.exits.map { it.nameEn })
                assertTrue(s.exits.all { it.position == s.metroId })
                assertEquals(cells[i].filterIndexed { j, _ -> j % 2 == 0 }, s.changeIndexes.toList())
                assertEquals(cells[i].filterIndexed { j, _ -> j % 2 == 1 }, s.stopIndexes.toList())
            }
        }
        val online = launch().stations
        // The first value is published before the server answers, so no station has exits yet.
        assertTrue(online.value!!.all { it.exits.isEmpty() })
        // Both stored versions matching the files shows the update was applied and cached.
        AppTestSupport.idleUntil { PreferenceHelper.getExitsVersion(app) == exits["version"].asString &&
                PreferenceHelper.getNumbersVersion(app) == numbers["version"].asString }
        check(online.value!!)

        // a later launch without network shows them from the cache
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        check(launch().stations.value!!)
    }

    @Test fun metroRepositoryNoUpdateChangesNothing() {
        server = AppTestSupport.startServer()
        val cachedExits = """[[{"id":7,"wagonno":2,"nameen":"Cached","time":1,"escalator":0,"lat":50.4,"lon":30.4}]]"""
        val cachedCells = SerialCodec.serialize("5|6")
        // Stored versions equal the server's, so the server reports no update and the cached exits
        // and cells must remain as they are.
        PreferenceHelper.setExitsVersion(app, data("exits.json")["version"].asString)
        PreferenceHelper.setExitsJson(app, cachedExits)
        PreferenceHelper.setNumbersVersion(app, data("numbers.json")["version"].asString)
        PreferenceHelper.setNumbersEn(app, cachedCells)

        val stations = launch().stations
        // the app's replies are delivered meanwhile
        val end = System.currentTimeMillis() + 500
        AppTestSupport.idleUntil { System.currentTimeMillis() > end }
        val first = stations.value!![0]
        assertEquals(listOf("Cached"), first.exits.map { it.nameEn })
        // The cached "5|6" gives station 0 change index 5 and stop index 6.
        assertArrayEquals(intArrayOf(5), first.changeIndexes)
        assertArrayEquals(intArrayOf(6), first.stopIndexes)
        // The cached exits hold only station 0's list, so station 1 gets none.
        assertTrue(stations.value!![1].exits.isEmpty())
        assertEquals(cachedExits, PreferenceHelper.getExitsJson(app))
        assertEquals(cachedCells, PreferenceHelper.getNumbersEn(app))
    }

    private fun schemaDirs() = data("schemas.json")["dirs"].asJsonArray.map { it.asString }.toSet()

    private fun downloadSchemas(): SchemaDownloadEndEvent {
        // Registered before start, so SchemaStartEvent is not missed; the cast below throws if any
        // event comes after the end event.
        EventBus.getDefault().register(this)
        val url = AppModule().provideHttpUrl(app)
        SchemaDownloader(app, apiService(), url).start()
        AppTestSupport.idleUntil { events.any { it is SchemaDownloadEndEvent } }
        return events.last() as SchemaDownloadEndEvent
    }

    @Test fun schemaDownloaderFetchesOnlyNewDirsAndStoresThem() {
        server = AppTestSupport.startServer()
        // The first dir is marked as already fetched, so only the rest should be downloaded.
        val all = schemaDirs(); val old = all.first()
        PreferenceHelper.setSchemasSet(app, setOf(old))

        assertTrue(downloadSchemas().success)
        assertTrue(events.first() is SchemaStartEvent)
        val progress = events.filterIsInstance<SchemaProgressEvent>().map { it.progress }
        // Three files (s, b, f) per new dir: with 4 dirs and 1 already stored, that makes 9
        // progress events, never decreasing and ending at 100.
        assertEquals((all.size - 1) * 3, progress.size)
        assertEquals(progress.sorted(), progress)
        assertEquals(100, progress.last())
        for (dir in all) for (kind in listOf("s", "b", "f")) {
            // The name is the dir up to its first "/" (the whole dir if it has none) plus the kind
            // and .png: dir "x/y" with kind s gives "xs.png".
            val name = dir.substringBefore("/") + kind + ".png"
            val file = File(app.filesDir, name)
            assertEquals(dir != old, file.exists())
            if (dir != old) assertArrayEquals(File("stubs/data/schemas/$dir/$name").readBytes(), file.readBytes())
        }
        assertEquals(data("schemas.json")["version"].asString, PreferenceHelper.getSchemasVersion(app))
        // The stored set grows to every dir, the old one included.
        assertEquals(all, PreferenceHelper.getSchemasSet(app))
    }

    @Test fun advsRepositoryDeliversKeptBannersAndStoresUrlAndAdv() {
        server = AppTestSupport.startServer()
        val base = server!!.baseUrl()
        LocaleHelper.setLanguage(app, "uk")
        val adv = data("url_and_adv.json")

        val advs = launch().advs
        // Banners and the numbers array come from separate requests, so the test waits for both.
        AppTestSupport.idleUntil { advs.value != null && PreferenceHelper.getNumbersArray(app).isNotEmpty() }
        assertEquals(listOf("defaultAdv-uk", "removeAdv-uk", "news"), advs.value!!.map { it.action })
        // StubServer prefixes each banner path with its base URL, so paths look like base +
        // "advs/default_uk.png".
        assertEquals(listOf("default_uk", "remove_uk", "news").map { "${base}advs/$it.png" }, advs.value!!.map { it.path })
        assertEquals(adv["advTextEn"].asString, Utils.getAdvTextEn(app))
        assertEquals(adv["advTextUk"].asString, Utils.getAdvTextUk(app))
        assertEquals(adv["advTextRu"].asString, Utils.getAdvTextRu(app))
        assertEquals(adv["advNumbers"], JsonParser.parseString(PreferenceHelper.getNumbersArray(app)))
        // StubServer adds its own baseUrl to the getUrlAndAdv answer, and the app must store that
        // as the source URL.
        assertEquals(base, PreferenceHelper.getSourceUrl(app))
    }
}
