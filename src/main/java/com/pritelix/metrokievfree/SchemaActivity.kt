/*
 * Shows one station: up to three stored pictures, and two buttons that open the exit list dialog
 * or MapsActivity with the station's real exits. In onCreate the component fills the injected
 * fields, the pictures are read from filesDir by metroId, and the exits come either from the
 * intent or from the StationViewModel stations feed. showExits must run after the buttons are
 * found, because it enables them. Billing callbacks switch adsRemoved and run attachAd again,
 * which hides the container or moves the shared banner into it.
 */
package com.pritelix.metrokievfree

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.Purchase
import com.pritelix.metrokievfree.di.AppComponentHolder
import com.pritelix.metrokievfree.di.ContextHelper
import com.pritelix.metrokievfree.di.ViewModelFactory
import com.pritelix.metrokievfree.dialog.DialogLauncher
import com.pritelix.metrokievfree.dialog.ExitListener
import com.pritelix.metrokievfree.map.StationViewModel
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.BillingManager
import com.pritelix.metrokievfree.utils.LocaleHelper
import java.io.File
import javax.inject.Inject

/**
 * One station's schema: the three pictures SchemaDownloader stored as <id>s.png, <id>b.png and
 * <id>f.png in filesDir, the list of its exits and the exits on the map.
 */
class SchemaActivity : AppCompatActivity(), ExitListener, BillingManager.PurchaseListener {

    @Inject
    lateinit var billingManager: BillingManager

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private var metroId = -1
    private var exits = ArrayList<ExitModel>()
    private var adsRemoved = false

    private lateinit var exitsButton: Button
    private lateinit var mapButton: Button

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so billingManager and viewModelFactory are set
        // before any use below.
        AppComponentHolder.builder()
            .application(application)
            .contextHelper(ContextHelper(this))
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schema)
        billingManager.queryPurchases2()

        // This is -1 when the extra is missing; showPictures then decodes nothing and shows the
        // not-downloaded text.
        metroId = intent.getIntExtra(METRO_ID, -1)
        showPictures()

        exitsButton = findViewById(R.id.exitsButton)
        mapButton = findViewById(R.id.mapButton)
        exitsButton.setOnClickListener {
            Analytics.trackButtonClick("exitsButton", "schema exits list")
            // The dialog gets the already filtered list, so it sees only exits with a non-negative
            // id.
            DialogLauncher.showSchemaExitsListDialog(this, exits)
        }
        mapButton.setOnClickListener {
            Analytics.trackButtonClick("mapButton", "schema exits map")
            // The same extra keys are reused, so MapsActivity reads the station id and the exits
            // under these names.
            startActivity(Intent(this, MapsActivity::class.java)
                .putExtra(METRO_ID, metroId)
                .putParcelableArrayListExtra(EXITS_LIST, exits))
        }

        // An exits list in the intent wins; otherwise the station's exits come from the stations.
        val given = intent.getParcelableArrayListExtra<ExitModel>(EXITS_LIST)
        // An empty list from the intent still counts as given, so the stations are not queried and
        // both buttons stay disabled.
        if (given != null) {
            showExits(given)
        } else {
            // Both buttons stay disabled until the stations arrive.
            showExits(ArrayList())
            val viewModel = ViewModelProvider(this, viewModelFactory).get(StationViewModel::class.java)
            viewModel.stations.observe(this, Observer { stations ->
                val station = stations.firstOrNull { it.metroId == metroId }
                // If no station has this metroId, the title and the empty exits stay as they are;
                // each later stations update searches again.
                if (station != null) {
                    title = station.title
                    // Null exits count as none, which disables both buttons.
                    showExits(station.exits ?: ArrayList())
                }
            })
        }
    }

    /**
     * Shows each stored picture; when none is stored, the "not downloaded" text instead.
     */
    private fun showPictures() {
        val imageViews = listOf<ImageView>(findViewById(R.id.schemaImage1),
            findViewById(R.id.schemaImage2), findViewById(R.id.schemaImage3))
        var shown = 0
        // For example, with metroId 12 the files are 12s.png, 12b.png and 12f.png; if only 12b.png
        // exists and decodes, only the second image is shown, shown is 1 and the text is hidden.
        listOf("s", "b", "f").forEachIndexed { index, suffix ->
            val file = File(filesDir, "$metroId$suffix.png")
            // A file that exists but fails to decode gives null and is hidden like a missing one.
            val bitmap = if (metroId >= 0 && file.exists()) BitmapFactory.decodeFile(file.absolutePath) else null
            if (bitmap != null) {
                imageViews[index].setImageBitmap(bitmap)
                imageViews[index].visibility = View.VISIBLE
                shown++
            } else {
                imageViews[index].visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.notDownloadedText).visibility = if (shown == 0) View.VISIBLE else View.GONE
    }

    /**
     * Exits with a negative id are not real exits; both buttons need at least one real exit.
     */
    private fun showExits(list: ArrayList<ExitModel>) {
        // For example, exits with ids -1, 0 and 3 keep 0 and 3, and both buttons are enabled.
        exits = ArrayList(list.filter { it.exitId >= 0 })
        exitsButton.isEnabled = exits.isNotEmpty()
        mapButton.isEnabled = exits.isNotEmpty()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(this, "SchemaActivity")
        // Also on return from MapsActivity, which takes the one banner.
        attachAd()
    }

    /** The shared banner, unless a remove-ads subscription holds. */
    private fun attachAd() {
        val container = findViewById<ViewGroup>(R.id.admobContainer)
        container.visibility = if (adsRemoved) View.GONE else View.VISIBLE
        // The childCount check skips the move when this container already holds a child. The
        // result of attachAdTo is not used here, and passing null clears any listener another
        // screen stored.
        if (!adsRemoved && container.childCount == 0) MyApplication.getInstance().attachAdTo(container, null)
    }

    override fun onPurchasesUpdated2(purchases: List<Purchase>?) {
        // Any purchase whose sku is in MainActivity2.REMOVE_ADS_SKUS hides the container, while
        // the banner itself stays inside it.
        if (purchases?.any { it.sku in MainActivity2.REMOVE_ADS_SKUS } == true) {
            adsRemoved = true
            attachAd()
        }
    }

    override fun onPurchaseQueryResult(invalidPurchases: List<Purchase>?) {
        // This is the reverse case: an invalid remove-ads purchase shows the container again and
        // attaches the banner if the container is empty.
        if (invalidPurchases?.any { it.sku in MainActivity2.REMOVE_ADS_SKUS } == true) {
            adsRemoved = false
            attachAd()
        }
    }

    /**
     * The chosen exit was already posted by the list dialog, so this screen is done.
     */
    override fun onExitSelected() {
        finish()
    }

    override fun onDestroy() {
        // Each screen gets its own BillingManager from the component, so this one is released
        // together with the screen.
        billingManager.destroy()
        super.onDestroy()
    }

    companion object {
        /**
         * These intent extra keys are used both when this screen is started and when it starts
         * MapsActivity.
         */
        const val METRO_ID = "metro_id"
        const val EXITS_LIST = "exits_list"
    }
}
