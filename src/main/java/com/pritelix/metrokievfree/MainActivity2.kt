/*
 * Runs the route screen. It loads stations from StationViewModel, takes From and To from the text
 * fields, map taps, history and location events, and plans the shortest path with MetroGraph.
 * Every change of From or To ends in buildRoute, which resets station statuses, fills route and
 * routeSeconds, then refreshes the summary, the map and the navigation buttons. Other screens and
 * background work reach it through main-thread EventBus handlers, registered in onCreate and
 * dropped in onDestroy. Billing results turn the shared banner and the two promotion images on or
 * off.
 */
package com.pritelix.metrokievfree

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.android.billingclient.api.Purchase
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.download.ApiService
import com.pritelix.metrokievfree.download.SchemaDownloader
import com.pritelix.metrokievfree.model.ActionEntry
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.utils.AppRater
import com.pritelix.metrokievfree.utils.ArrivalTimeEvent
import com.pritelix.metrokievfree.utils.BillingManager
import com.pritelix.metrokievfree.utils.FlagHolder
import com.pritelix.metrokievfree.utils.LocationTracker
import com.pritelix.metrokievfree.utils.NearestExitResult
import com.pritelix.metrokievfree.utils.NetworkUtils
import com.pritelix.metrokievfree.utils.NotificationService
import com.pritelix.metrokievfree.utils.PreferenceHelper
import com.pritelix.metrokievfree.utils.ProgressOverlay
import com.pritelix.metrokievfree.utils.RemoveAdsEvent
import com.pritelix.metrokievfree.utils.SchemaDownloadEndEvent
import com.pritelix.metrokievfree.utils.SchemaProgressEvent
import com.pritelix.metrokievfree.utils.SchemaStartEvent
import com.pritelix.metrokievfree.utils.SelectedExitHolder
import com.pritelix.metrokievfree.utils.StationHolder
import com.pritelix.metrokievfree.utils.StationSelectedEvent
import com.pritelix.metrokievfree.utils.ToggleHolder
import okhttp3.HttpUrl
import com.pritelix.metrokievfree.di.AppComponentHolder
import com.pritelix.metrokievfree.di.ContextHelper
import com.pritelix.metrokievfree.di.ViewModelFactory
import com.pritelix.metrokievfree.dialog.DialogLauncher
import com.pritelix.metrokievfree.dialog.HistoryActionListener
import com.pritelix.metrokievfree.dialog.RemoveAdsDialog
import com.pritelix.metrokievfree.map.MapRenderer
import com.pritelix.metrokievfree.map.StationViewModel
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.DatabaseHolder
import com.pritelix.metrokievfree.utils.Direction
import com.pritelix.metrokievfree.utils.ExitAppEvent
import com.pritelix.metrokievfree.utils.LanguageChangedEvent
import com.pritelix.metrokievfree.utils.LocaleHelper
import com.pritelix.metrokievfree.utils.MetroGraph
import com.pritelix.metrokievfree.utils.MyNavigationView
import com.pritelix.metrokievfree.utils.RoutePair
import com.pritelix.metrokievfree.utils.SelectionMethod
import com.pritelix.metrokievfree.utils.StationWrapper
import com.pritelix.metrokievfree.utils.StationsSwappedEvent
import com.pritelix.metrokievfree.wheel.WheelView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * The main screen: the map, the From and To fields, the station wheels and the navigation bar.
 * It plans the route between From and To and opens the other screens.
 */
class MainActivity2 : AppCompatActivity(), HistoryActionListener,
    MyNavigationView.NavigationClickListener, BillingManager.PurchaseListener {

    /**
     * These three fields are filled by inject() in onCreate, before super.onCreate, so every later
     * step can use them.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var billingManager: BillingManager
    @Inject
    lateinit var apiService: ApiService
    /**
     * Taken from the activity's ViewModelProvider, so it survives rotation; onLanguageChanged
     * clears the store so that a new one is built.
     */
    lateinit var viewModel: StationViewModel

    /**
     * Stays empty until the ViewModel's first emission; until then every station(id) lookup finds
     * nothing and handleIntent returns early.
     */
    var stations: List<MetroModel> = emptyList()
        private set
    /**
     * Changed only by setFrom, setRoute, clearRoute and the swap handler, and each of them replans
     * through buildRoute.
     */
    var fromStation: MetroModel? = null
        private set
    var toStation: MetroModel? = null
        private set(value) {
            // The exit chosen for the old destination does not hold for a new one.
            if (field != null && value?.metroId != field?.metroId) EventBus.getDefault().removeStickyEvent(SelectedExitHolder::class.java)
            field = value
        }
    /** The stations of the planned route, From first; empty without a route. */
    val route = ArrayList<MetroModel>()
    /** Travel time of the planned route in seconds, as MetroGraph.pathLength gives it. */
    var routeSeconds = 0
        private set
    /**
     * Replaced only by onDateChanged. While timeChosen is false, showSummary ignores it and uses
     * the current time.
     */
    var departureTime = Date()
        private set

    private lateinit var mapView: ImageView
    private lateinit var fromEditText: AutoCompleteTextView
    private lateinit var toEditText: AutoCompleteTextView
    private lateinit var routeSummary: TextView
    private lateinit var departureView: TextView
    private lateinit var progressOverlay: ProgressOverlay
    private lateinit var locationTracker: LocationTracker
    private lateinit var navigationView: MyNavigationView
    private lateinit var selectorPanel: MetroSelectorPanel
    /**
     * Null until setupMap; mapBitmap stays null until the renderer's load callback delivers, and
     * redrawMap waits for it.
     */
    private var mapRenderer: MapRenderer? = null
    private var mapBitmap: Bitmap? = null
    private var timeChosen = false
    /**
     * showArrival, showDetails and autoSelect start from preferences here and later follow
     * ArrivalTimeEvent, FlagHolder and ToggleHolder events.
     */
    private var showArrival = false
    private var showDetails = false
    private var autoSelect = false
    /**
     * False until billing reports a remove-ads purchase; it hides both the banner and the
     * promotion images.
     */
    private var adsRemoved = false
    /** The remove-ads subscription in force, handed to RemoveAdsDialog as the one to replace. */
    private var purchaseId: String? = null
    /** The From and To ids of the screen before a recreation, until its stations load again. */
    private var restoredIds: IntArray? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first, so the injected fields are set before super.onCreate and
        // everything after it.
        AppComponentHolder.builder()
            .application(application)
            .contextHelper(ContextHelper(this))
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        mapView = findViewById(R.id.mapImage)
        fromEditText = findViewById(R.id.fromEditText)
        toEditText = findViewById(R.id.toEditText)
        routeSummary = findViewById(R.id.routeSummary)
        departureView = findViewById(R.id.departureTime)
        departureView.setOnClickListener { DialogLauncher.showTimePicker(this, departureTime) }
        progressOverlay = findViewById(R.id.progressOverlay)
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        showArrival = preferences.getBoolean("arrival_time_preference", false)
        showDetails = preferences.getBoolean("time_details_preference", false)
        autoSelect = preferences.getBoolean("auto_select_preference", false)
        navigationView = findViewById(R.id.navigationView)
        navigationView.myNavigationClickListener = this
        setupSelectorPanel()
        setupMap()
        // Stations are not loaded yet, so the saved ids wait here until onStationsLoaded can
        // resolve them.
        restoredIds = savedInstanceState?.getIntArray(STATION_IDS_KEY)

        viewModel = ViewModelProvider(this, viewModelFactory).get(StationViewModel::class.java)
        // Each emission replaces the station list and replays the current or restored selection.
        viewModel.stations.observe(this, Observer { onStationsLoaded(it) })
        viewModel.histories.observe(this, Observer { navigationView.setHistoryVisible(it.isNotEmpty()) })
        viewModel.advs.observe(this, Observer { showAdvs(it) })
        // Runs before any station loads, so the route, schema and schedule buttons start hidden.
        updateNavigation()
        showSummary()
        locationTracker = LocationTracker(this)
        // Pairs with unregister in onDestroy; the handlers below rely on the views and viewModel
        // set up above.
        EventBus.getDefault().register(this)
        billingManager.queryPurchases2()
        // The news list and the exit dialog borrow the app's one banner: it comes back when they go.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) = attachAd()
        }, false)
        // Only on a fresh start, not on recreation: the schema download, the rate prompt, the
        // notification prompt and the intro each run once per launch of this screen.
        if (savedInstanceState == null) {
            if (NetworkUtils.isConnected(this)) {
                // HttpUrl.get throws on a malformed URL, so the stored source URL must be a valid
                // http or https address.
                SchemaDownloader(application, apiService, HttpUrl.get(PreferenceHelper.getSourceUrl(this))).start()
            }
            AppRater.showRatePromptIfNeeded(this)
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()
                && PreferenceHelper.getShowNotifDisabled(this)) {
                DialogLauncher.showNotifEnableDialog(this)
            }
            if (!PreferenceHelper.isIntroShown(this)) {
                startActivity(Intent(this, IntroActivity::class.java).putExtra(IntroActivity.IS_FIRST_START, true))
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // handleIntent reads the activity's intent, which would otherwise stay the one that first
        // launched it.
        setIntent(intent)
        handleIntent()
    }

    /** The actions of the app's notifications: set_start, route_key and schema_key. */
    private fun handleIntent() {
        // Before stations load the extras are kept, and onStationsLoaded calls this again to act
        // on them.
        if (stations.isEmpty()) return
        val extras = intent.extras ?: return
        // Only the first matching action runs; for example, set_start and route_key both true only
        // set From.
        when {
            extras.getBoolean("set_start") -> station(extras.getInt("station_id_key"))?.let { setFrom(it) }
            extras.getBoolean("route_key") && route.isNotEmpty() -> onRouteClicked()
            extras.getBoolean("schema_key") -> onSchemaClicked()
        }
        // Empty extras stop the same action from running again when the stations are emitted
        // again.
        intent.replaceExtras(Bundle())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 99) locationTracker.onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // -1 marks an empty side, which setRoute turns back into null as long as no station
        // carries that id.
        outState.putIntArray(STATION_IDS_KEY, intArrayOf(fromStation?.metroId ?: -1, toStation?.metroId ?: -1))
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        mapRenderer?.recycle()
        billingManager.destroy()
        locationTracker.stopLocationUpdates()
        // The notification service stops only when the screen is really closing, not on a
        // configuration change.
        if (isFinishing) stopService(Intent(this, NotificationService::class.java))
        super.onDestroy()
    }

    /** The one banner moves between screens (MapsActivity takes it), so it comes back here on return. */
    override fun onResume() {
        super.onResume()
        attachAd()
    }

    /**
     * The banner is added only to an empty container, so repeated resumes and fragment closes
     * never add a second one.
     */
    private fun attachAd() {
        val container = findViewById<ViewGroup>(R.id.admobContainer)
        container.visibility = if (adsRemoved) View.GONE else View.VISIBLE
        if (!adsRemoved && container.childCount == 0) MyApplication.getInstance().attachAdTo(container, null)
    }

    private fun showAdvs(advs: List<ActionEntry>) {
        // The first promotion entry fills the top slot and the second the bottom one; further
        // entries are ignored, and a missing entry hides its slot.
        listOf(R.id.topAdv to "TOP", R.id.bottomAdv to "BOT").forEachIndexed { index, (id, position) ->
            val view = findViewById<AdvImageView>(id)
            val adv = advs.getOrNull(index)
            view.visibility = if (adv == null || adsRemoved) View.GONE else View.VISIBLE
            // The identity check skips rebinding when the same entry object arrives again, so only
            // a new entry resets the view and its listener.
            if (adv != null && view.advModel !== adv) {
                view.position = position
                view.advModel = adv
                view.setOnAdvClickListener { model, place -> onAdvClicked(model, place) }
            }
        }
    }

    private fun onAdvClicked(adv: ActionEntry?, position: String) {
        // An entry without an action does nothing; otherwise its image name is logged, or the
        // action when no name is set.
        val action = adv?.action ?: return
        Analytics.trackButtonClick(adv.imageName ?: action, position)
        // Actions are matched by prefix; any other action is only logged.
        if (action.startsWith("defaultAdv")) DialogLauncher.showAdvDialog(this)
        else if (action.startsWith("removeAdv")) DialogLauncher.showRemoveAdvDialog(this, purchaseId)
    }

    /**
     * Both billing callbacks end here, and the banner and the current promotion list are shown
     * again under the new flag.
     */
    private fun setAdsRemoved(removed: Boolean) {
        adsRemoved = removed
        attachAd()
        viewModel.advs.value?.let { showAdvs(it) }
    }

    override fun onPurchasesUpdated2(purchases: List<Purchase>?) {
        // Only the first remove-ads purchase counts. A null list, or one without such an id,
        // changes nothing, so this path never shows ads again.
        purchases?.firstOrNull { it.sku in REMOVE_ADS_SKUS }?.let {
            purchaseId = it.sku
            (supportFragmentManager.findFragmentByTag("RemoveAdvDialog") as? RemoveAdsDialog)?.updatePurchaseId(it.sku)
            setAdsRemoved(true)
        }
    }

    override fun onPurchaseQueryResult(invalidPurchases: List<Purchase>?) {
        // Ads come back only when an invalid purchase carries a remove-ads id; a null list counts
        // as none.
        if (invalidPurchases?.any { it.sku in REMOVE_ADS_SKUS } == true) {
            purchaseId = null
            setAdsRemoved(false)
        }
    }

    private fun setupSelectorPanel() {
        val wheels = listOf<WheelView>(findViewById(R.id.redWheel), findViewById(R.id.blueWheel),
            findViewById(R.id.greenWheel))
        selectorPanel = MetroSelectorPanel(findViewById(R.id.buttonContainer),
            findViewById(R.id.openButton), findViewById(R.id.closeButton),
            findViewById(R.id.switcherButton), fromEditText, toEditText,
            listOf<MaterialButton>(findViewById(R.id.redButton), findViewById(R.id.blueButton),
                findViewById(R.id.greenButton)), wheels, findViewById(R.id.wheelCloseButton))
        findViewById<View>(R.id.openButton).setOnClickListener {
            // The expanded width is the parent's width measured at click time, so it follows any
            // layout change since creation.
            selectorPanel.maxWidth = (it.parent as View).width
            selectorPanel.expand(true)
        }
        findViewById<View>(R.id.closeButton).setOnClickListener { selectorPanel.collapse() }
        // The cast holds because both adapters are built from the station list in
        // onStationsLoaded.
        fromEditText.setOnItemClickListener { parent, _, position, _ ->
            val station = parent.getItemAtPosition(position) as MetroModel
            Analytics.trackStationSelected(SelectionMethod.AUTO_COMPLETE, Direction.FROM, station.metroId)
            setFrom(station)
        }
        toEditText.setOnItemClickListener { parent, _, position, _ ->
            val station = parent.getItemAtPosition(position) as MetroModel
            Analytics.trackStationSelected(SelectionMethod.AUTO_COMPLETE, Direction.TO, station.metroId)
            setTo(station)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupMap() {
        // The load callback goes back to the UI thread, and its work is skipped if the activity
        // has been destroyed by then.
        mapRenderer = MapRenderer(this).also { renderer ->
            renderer.load { bitmap ->
                runOnUiThread {
                    if (isDestroyed) return@runOnUiThread
                    mapBitmap = bitmap
                    // redrawMap returns early while mapBitmap is null, so the bitmap must be
                    // stored first.
                    redrawMap()
                    mapView.setImageBitmap(bitmap)
                }
            }
        }
        // Every touch is consumed, and only the finger's lift is looked up, so a drag also ends in
        // a lookup at the point where it stops.
        mapView.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                findStationAt(view, event.x, event.y)?.let { DialogLauncher.showFromToDialog(this, it) }
            }
            true
        }
    }

    /** Maps a point of the view to the map picture (fitCenter) and finds the station tapped there. */
    fun findStationAt(view: View, x: Float, y: Float): MetroModel? {
        val renderer = mapRenderer ?: return null
        // A zero size means the map is not loaded or the view not measured yet, and it would
        // divide by zero below.
        if (renderer.mapWidth == 0 || view.width == 0) return null
        // Example: view 1080x1920 and map 2000x2000 give scale min(0.54, 0.96) = 0.54. The map is
        // drawn 1080 high with (1920-1080)/2 = 420 px above it, so a tap at (540, 960) maps to
        // (1000, 1000).
        val scale = minOf(view.width.toFloat() / renderer.mapWidth, view.height.toFloat() / renderer.mapHeight)
        val mapX = ((x - (view.width - renderer.mapWidth * scale) / 2) / scale).toInt()
        val mapY = ((y - (view.height - renderer.mapHeight * scale) / 2) / scale).toInt()
        // When station bounds overlap, the first station in the list wins.
        return stations.firstOrNull { it.bounds.contains(mapX, mapY) }
    }

    private fun onStationsLoaded(list: List<MetroModel>) {
        stations = list
        // lineId 1, 2 and 3 fill the red, blue and green wheels in that order, and a line with no
        // stations leaves its wheel empty.
        val lines = list.groupBy { it.lineId }
        listOf(R.id.redWheel, R.id.blueWheel, R.id.greenWheel).forEachIndexed { index, id ->
            findViewById<WheelView>(id).stations = lines[index + 1].orEmpty()
        }
        fromEditText.setAdapter(MetroAutoCompleteAdapter(this, R.layout.autocomplete_layout, list))
        toEditText.setAdapter(MetroAutoCompleteAdapter(this, R.layout.autocomplete_layout, list))
        // The current choice wins over the restored ids, so a later emission keeps what the user
        // picked; restoredIds only count on the first load after recreation.
        setRoute(fromStation?.metroId ?: restoredIds?.get(0) ?: -1, toStation?.metroId ?: restoredIds?.get(1) ?: -1)
        restoredIds = null
        locationTracker.startWithStations(list)
        handleIntent()
    }

    private fun station(id: Int): MetroModel? = stations.firstOrNull { it.metroId == id }

    /** From and To by station id (none for an unknown id), their names in the fields, and the route. */
    private fun setRoute(fromId: Int, toId: Int) {
        // An unknown id gives null, and that field keeps whatever text it already shows.
        fromStation = station(fromId)
        toStation = station(toId)
        fromStation?.let { setFieldText(fromEditText, it.title) }
        toStation?.let { setFieldText(toEditText, it.title) }
        buildRoute()
    }

    fun setFrom(station: MetroModel) {
        fromStation = station
        setFieldText(fromEditText, station.title)
        buildRoute()
    }

    fun setTo(station: MetroModel) {
        toStation = station
        setFieldText(toEditText, station.title)
        buildRoute()
    }

    private fun setFieldText(field: AutoCompleteTextView, text: String) {
        // The huge threshold keeps setText from opening the suggestion dropdown.
        field.threshold = Int.MAX_VALUE
        field.setText(text)
        // Threshold 1 turns suggestions back on after one typed character.
        field.threshold = 1
    }

    fun clearRoute() {
        fromStation = null
        toStation = null
        setFieldText(fromEditText, "")
        setFieldText(toEditText, "")
        buildRoute()
    }

    /**
     * Plans the route as soon as From and To differ: the stations of the shortest path with their
     * statuses, the travel time, the saved history and the RoutePair event.
     */
    private fun buildRoute() {
        // All statuses are reset first, so a shorter or cleared route leaves no stale markers on
        // the map.
        stations.forEach { it.status = MetroModel.Status.DEFAULT }
        route.clear()
        routeSeconds = 0
        val from = fromStation
        val to = toStation
        // A missing side, or the same station on both, leaves route empty and routeSeconds 0, and
        // saves no history.
        if (from != null && to != null && from.metroId != to.metroId) {
            val graph = MetroGraph.getInstance()
            val path = graph.shortestPath(from.metroId, to.metroId)
            if (path != null) {
                // Path ids that match no loaded station are dropped, so route can be shorter than
                // path.
                path.mapNotNullTo(route) { station(it) }
                for (i in 0 until route.size - 1) {
                    if (route[i].lineId != route[i + 1].lineId) {
                        route[i].status = MetroModel.Status.CHANGE_FIRST
                        route[i + 1].status = MetroModel.Status.CHANGE_SECOND
                    }
                }
                // The destination is marked after the loop, so it ends as DESTINATION even if a
                // change just marked it CHANGE_SECOND.
                route.last().status = MetroModel.Status.DESTINATION
                routeSeconds = graph.pathLength(path)
                // Every successful plan is saved to history, including one replayed from history
                // itself.
                viewModel.addHistory(from, to)
                EventBus.getDefault().post(RoutePair(from.title, to.title))
            }
        }
        showSummary()
        redrawMap()
        updateNavigation()
    }

    private fun showSummary() {
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        departureView.text = getString(R.string.departure_at, format.format(if (timeChosen) departureTime else Date()))
        if (route.isEmpty()) {
            routeSummary.text = ""
            return
        }
        // Seconds round up to whole minutes: 61 s shows as 2 min, and 120 s as 2 min.
        val minutes = (routeSeconds + 59) / 60
        val parts = mutableListOf(getString(R.string.route_time, minutes))
        if (showArrival) {
            val start = if (timeChosen) departureTime else Date()
            // Arrival is the start time plus the rounded minutes; 08:10 plus 17 min shows 08:27.
            parts.add(getString(R.string.arrival_at, format.format(Date(start.time + minutes * 60_000L))))
        }
        if (showDetails) {
            // Each CHANGE_FIRST marks one change of line, so their count is the number of changes.
            parts.add(getString(R.string.route_details, route.size, route.count { it.status == MetroModel.Status.CHANGE_FIRST }))
        }
        routeSummary.text = parts.joinToString(", ")
    }

    private fun redrawMap() {
        // Does nothing until the map picture has loaded; the load callback in setupMap calls it
        // again once it has.
        val renderer = mapRenderer ?: return
        if (mapBitmap == null) return
        renderer.drawMap()
        stations.forEach { renderer.drawStationMarker(it) }
        mapView.invalidate()
    }

    private fun updateNavigation() {
        // Route and schema need a planned route; the schedule needs only From.
        navigationView.setRouteVisible(route.isNotEmpty())
        navigationView.setSchemaVisible(route.isNotEmpty())
        navigationView.setScheduleVisible(fromStation != null)
    }

    private fun showSchedule(station: MetroModel) {
        // The first and last entries of this list give the titles of the line's ends, so the
        // station order along the line matters.
        val line = stations.filter { it.lineId == station.lineId }
        // Forward is toward the line's last station: the way the route leaves this station, else
        // the way with departures (a line's last station has only backward ones).
        val next = route.getOrNull(route.indexOf(station) + 1)?.takeIf { station in route && it.lineId == station.lineId }
        // For example, a route that goes on from lineIndex 4 to lineIndex 5 counts as forward, and
        // one going on to 3 as backward.
        DialogLauncher.showScheduleDialog(this, station, line.first().title, line.last().title,
            if (next != null) next.lineIndex > station.lineIndex else station.departures.isNotEmpty())
    }

    private fun showSchema(station: MetroModel) {
        startActivity(Intent(this, SchemaActivity::class.java).putExtra(SchemaActivity.METRO_ID, station.metroId))
    }

    override fun onBackPressed() {
        // Back first closes the news list, which is on the back stack; only with no entries left
        // does it offer to exit.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            DialogLauncher.showExitDialog(this, adsRemoved)
        }
    }

    // HistoryActionListener
    override fun onFromSelected(stationId: Int) {
        station(stationId)?.let { setFrom(it) }
    }

    override fun onToSelected(stationId: Int) {
        station(stationId)?.let { setTo(it) }
    }

    override fun onScheduleRequested(stationId: Int) {
        station(stationId)?.let { showSchedule(it) }
    }

    override fun onSchemaRequested(stationId: Int) {
        station(stationId)?.let { showSchema(it) }
    }

    override fun onRouteRemoved(stationId: Int) {
        // The route dialog closes before the route it shows is cleared.
        DialogLauncher.dismissByTag(this, "RouteDialog")
        clearRoute()
    }

    /**
     * From now on the summary uses this time instead of the current one, until the screen is
     * recreated.
     */
    override fun onDateChanged(date: Date) {
        departureTime = date
        timeChosen = true
        showSummary()
    }

    // MyNavigationView
    override fun onHistoryClicked() = DialogLauncher.showHistoryDialog(this)

    /**
     * The exit chosen for the destination is read from the sticky event; it is null when none was
     * chosen or the destination has changed since.
     */
    override fun onRouteClicked() = DialogLauncher.showRouteDialog(this, route,
        EventBus.getDefault().getStickyEvent(SelectedExitHolder::class.java)?.exit)

    override fun onScheduleClicked() {
        fromStation?.let { showSchedule(it) }
    }

    override fun onSchemaClicked() {
        // The schema opens for the destination, not for From.
        toStation?.let { showSchema(it) }
    }

    override fun onNewsClicked() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, NewsListFragment.newInstance(adsRemoved), "NewsList")
            .addToBackStack(null)
            .commit()
    }

    override fun onMoreClicked() = DialogLauncher.showSettings(this)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStationConfirmed(event: StationWrapper) {
        // A confirmed station goes to From only while the From field has focus; otherwise it
        // becomes To.
        if (fromEditText.hasFocus()) setFrom(event.station) else setTo(event.station)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStationsSwapped(event: StationsSwappedEvent) {
        // Assigning toStation runs its setter, so a new destination drops the chosen exit.
        val from = fromStation
        fromStation = toStation
        toStation = from
        buildRoute()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHistorySelected(event: DatabaseHolder) {
        // An event without a history entry is ignored, and the history dialog stays open.
        val history = event.database ?: return
        setRoute(history.fromStation, history.toStation)
        DialogLauncher.dismissByTag(this, "HistoryDialog")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNearestExit(event: NearestExitResult) {
        // Only results within range reach the user, with their exit and the walking offer.
        if (event.isWithinRange) onClosestStation(event.station, event.exit, true)
    }

    /**
     * A station picked this way comes with no exit and no walking offer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStationSelected(event: StationSelectedEvent) = onClosestStation(event.station, null, false)

    /** The closest station becomes From when auto select is on, else ClosestStationDialog offers it. */
    private fun onClosestStation(station: MetroModel, exit: ExitModel?, canWalk: Boolean) {
        // StationHolder is posted in both branches, so its subscribers learn the closest station
        // even when it does not become From.
        EventBus.getDefault().post(StationHolder(station))
        if (autoSelect) {
            // When the station is already From, nothing is replanned, so repeated location fixes
            // cost nothing.
            if (fromStation?.metroId != station.metroId) setFrom(station)
        } else {
            DialogLauncher.showClosestStationDialog(this, station, exit, canWalk)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAutoSelectChanged(event: ToggleHolder) {
        autoSelect = event.flag
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArrivalTimeChanged(event: ArrivalTimeEvent) {
        showArrival = event.flag
        showSummary()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeDetailsChanged(event: FlagHolder) {
        showDetails = event.flag
        showSummary()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRemoveAds(event: RemoveAdsEvent) = DialogLauncher.showRemoveAdvDialog(this, purchaseId)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSchemaStart(event: SchemaStartEvent) {
        progressOverlay.setText(getString(R.string.downloading_schemas))
        // Progress restarts from 0 for each download.
        progressOverlay.setProgress(0)
        progressOverlay.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSchemaProgress(event: SchemaProgressEvent) = progressOverlay.setProgress(event.progress)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSchemaEnd(event: SchemaDownloadEndEvent) {
        progressOverlay.visibility = View.GONE
        // The overlay hides on both outcomes; only a failure shows a message.
        if (!event.success) Toast.makeText(this, R.string.schemas_failed, Toast.LENGTH_LONG).show()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExitApp(event: ExitAppEvent) = finish()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLanguageChanged(event: LanguageChangedEvent) {
        // The station names come from the resources: a new StationViewModel reads them in the new language.
        viewModelStore.clear()
        // recreate keeps the saved From and To ids, so the new station list restores the same
        // route.
        recreate()
    }

    companion object {
        private const val STATION_IDS_KEY = "station_ids"
        /**
         * Any of these ids counts as remove-ads in both billing callbacks.
         */
        val REMOVE_ADS_SKUS = listOf("adv_remove_sub_12m", "adv_remove_sub_test1", "adv_remove_sub_1m", "adv_remove_sub_6m")
    }
}
