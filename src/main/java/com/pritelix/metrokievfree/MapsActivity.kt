/*
 * Shows the metro exits passed in the intent as numbered markers on a Google map, each opening an
 * interactive info window, and frames the camera around them. onCreate injects dependencies, reads
 * the exits, queries purchases and requests the map asynchronously, and the activity finishes when
 * there are no extras. The purchase callbacks and onMapReady share adsRemoved and googleMap, so
 * either may run first: an ad is attached when the map is ready unless a purchase already removed
 * ads. The banner pads the map bottom so the controls stay above it. Markers are added only once
 * the map has loaded.
 */
package com.pritelix.metrokievfree

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.android.billingclient.api.Purchase
import com.appolica.interactiveinfowindow.InfoWindow
import com.appolica.interactiveinfowindow.InfoWindowManager
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment
import com.google.android.gms.ads.AdListener
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pritelix.metrokievfree.di.AppComponentHolder
import com.pritelix.metrokievfree.di.ContextHelper
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.BillingManager
import com.pritelix.metrokievfree.utils.LocaleHelper
import javax.inject.Inject

class MapsActivity :
    AppCompatActivity(),
    OnMapReadyCallback,
    OnMarkerClickListener, BillingManager.PurchaseListener {
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        // Each marker's tag holds the InfoWindow stored when it was added; returning true stops
        // the map's own click handling.
        val infoWindow = marker?.tag as InfoWindow
        infoWindowManager.toggle(infoWindow, true)
        return true
    }

    private var exits: ArrayList<ExitModel>? = null
    private lateinit var infoWindowManager: InfoWindowManager
    private lateinit var mapFragment: MapInfoWindowFragment
    private lateinit var infoWindow: InfoWindow
    /**
     * Written by createMarkerBitmap while a marker's options are built, before that marker's
     * InfoWindow reads it.
     */
    private var bubbleOffset = 0

    private var googleMap: GoogleMap? = null
    private var adListener: AdListener? = null
    private var adsRemoved = false

    @Inject
    lateinit var billingManager: BillingManager

    companion object {
        // Exits with a negative number get no marker
        fun removeInvalidExits(exitList: ArrayList<ExitModel>) {
            // Exit id 0 is kept.
            exitList.removeAll { it.exitId < 0}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection fills billingManager, which onCreate uses below.
        AppComponentHolder.builder()
            .application(this.application)
            .contextHelper(ContextHelper(this))
            .build()
            .inject(this)


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maps)

        val bundle = intent.extras
        if (bundle != null) {
            exits = bundle.getParcelableArrayList(SchemaActivity.EXITS_LIST)
            exits?.let { removeInvalidExits(it) }

            billingManager.queryPurchases2()
            mapFragment = supportFragmentManager.findFragmentById(R.id.map) as MapInfoWindowFragment
            mapFragment.getMapAsync(this)
            // onMarkerClick depends on this manager, which is set only when extras were present.
            infoWindowManager = mapFragment.infoWindowManager()
            infoWindowManager.containerSpec.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.map_info_bubble5))
        } else {
            // Without extras the lateinit fields stay unset and the map is never requested.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(this, "MapsActivity")
    }

    override fun onStop() {
        super.onStop()
        billingManager.destroy()
        adListener = null
    }

    override fun onPurchaseQueryResult(purchases: List<Purchase>?) {
        // A null list, or purchases with none of the listed SKUs, change nothing.
        purchases?.forEach { purchase ->
            when(purchase.sku) {
                "adv_remove_sub_12m",
                "adv_remove_sub_test1",
                "adv_remove_sub_1m",
                "adv_remove_sub_6m" -> {
                    adsRemoved = false
                    findViewById<View>(R.id.admobContainer).visibility = View.VISIBLE
                    // The banner was left out if the map got ready while the purchase held.
                    googleMap?.let { attachAd(it) }
                }
            }
        }
    }

    override fun onPurchasesUpdated2(purchases: List<Purchase>?) {
        purchases?.forEach { purchase ->
            when (purchase.sku) {
                "adv_remove_sub_12m",
                "adv_remove_sub_test1",
                "adv_remove_sub_1m",
                "adv_remove_sub_6m" -> {
                    // googleMap is still null if this arrives before onMapReady, and then the flag
                    // alone keeps onMapReady from attaching the ad.
                    adsRemoved = true
                    googleMap?.setPadding(0, 0, 0, 0)
                    findViewById<View>(R.id.admobContainer).visibility = View.GONE
                }
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap

        if (!adsRemoved) {
            attachAd(googleMap)
        }

        try {
            // The map style follows the system night mode.
            val isDarkThemeOn = (resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

            if (isDarkThemeOn) {
                val success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                        this,
                        R.raw.google_map_night_style
                    )
                )
                if (!success) {
                    Log.e("MapsActivity", "Style parsing failed.")
                }
            }
        } catch (e: Resources.NotFoundException) {
            Log.e("MapsActivity", "Can't find style. Error: ", e)
        }

        val kyivCentre = LatLng(50.450532, 30.522059)
        // Starting view at zoom 12, replaced by the exit framing once the map has loaded.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(kyivCentre, 12f))

        // Waiting for the loaded callback gives the map its laid-out size, which newLatLngBounds
        // without explicit dimensions needs.
        googleMap.setOnMapLoadedCallback {
            val builder = LatLngBounds.Builder()
            exits?.forEach {
                val latLng = LatLng(it.latitude, it.longitude)
                builder.include(latLng)
                val options = MarkerOptions().also { markerOptions ->
                    markerOptions.position(latLng)
                    markerOptions.icon(
                        BitmapDescriptorFactory.fromBitmap(
                            createMarkerBitmap(
                                R.drawable.ic_exit_number_bg,
                                it.exitId.toString()
                            )
                        )
                    )
                }
                val marker = googleMap.addMarker(options)
                // The field is overwritten on each pass and ends up holding the last exit's
                // window.
                infoWindow = InfoWindow(
                    marker,
                    InfoWindow.MarkerSpecification(0, bubbleOffset),
                    ExitInfoFragment.create(it)
                )
                marker.tag = infoWindow
            }

            (exits?.size ?: 0).let { size ->
                if (size > 1) {
                    val bounds = builder.build()
                    googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(
                            bounds,
                            (Resources.getSystem().displayMetrics.widthPixels * 0.15).toInt()
                        )
                    )
                } else if (size == 1) {
                    // With a single exit the bounds collapse to one point, so it is centred at
                    // zoom 19 instead. With none the starting view stays.
                    val bounds = builder.build()
                    googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            bounds.center,
                            19f
                        )
                    )
                }
            }
        }
        googleMap.setOnMarkerClickListener(this)
    }

    private fun attachAd(googleMap: GoogleMap) {
        // Kept in a field so onStop can clear it.
        adListener = object : AdListener() {
            override fun onAdLoaded() {
                applyMapPadding(googleMap)
            }
        }

        val adLoaded = MyApplication.getInstance().attachAdTo(findViewById<ViewGroup>(R.id.admobContainer), adListener)
        // When attachAdTo reports true, padding is applied now instead of waiting for onAdLoaded.
        if (adLoaded) {
            applyMapPadding(googleMap)
        }
    }

    // Keeps the map controls above the ad banner in portrait
    private fun applyMapPadding(googleMap: GoogleMap) {
        Log.e("MapsActivity", "onAdLoaded ")
        if (!isRotationLandscape()) {
            // Posting lets the container be laid out first, so its height is known; the padding is
            // that height plus dpToPx(5).
            findViewById<View>(R.id.admobContainer).post {
                googleMap.setPadding(0, 0, 0, findViewById<View>(R.id.admobContainer).height + dpToPx(5))
                findViewById<View>(R.id.admobContainer).bringToFront()
            }
        }
    }

    /**
     * Draws the drawable at its intrinsic size and writes the exit number centred on it in bold
     * white.
     */
    private fun createMarkerBitmap(resId: Int, text: String): Bitmap {
        val drawable: Drawable = ResourcesCompat.getDrawable(resources, resId, null)!!
        val bitmap = drawable.intrinsicWidth.let { w ->
            drawable.intrinsicHeight.let { h ->
                Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            }
        }
        val bold = Typeface.create("Helvetica", Typeface.BOLD)
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.typeface = bold
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = dpToPixels(this, 12)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        // The info window opens just above the marker
        bubbleOffset = (canvas.height * 0.9).toInt()
        drawable.draw(canvas)
        val bounds = Rect()
        canvas.getClipBounds(bounds)
        val cHeight: Int = bounds.height()
        val cWidth: Int = bounds.width()
        // Switching to LEFT alignment lets x below mark the text's left edge, overriding the
        // CENTER set earlier.
        paint.textAlign = Paint.Align.LEFT
        paint.getTextBounds(text, 0, text.length, bounds)
        // Centres the glyph box: with a 48 px canvas and text bounds 14 px wide with left 1, x =
        // 24 - 7 - 1 = 16; with bounds 17 px high and bottom 0, baseline y = 24 + 8.5 = 32.5.
        val x: Float = cWidth / 2f - bounds.width() / 2f - bounds.left
        val y: Float = cHeight / 2f + bounds.height() / 2f - bounds.bottom
        canvas.drawText(text, x, y, paint)
        return bitmap
    }

    private fun dpToPixels(context: Context, dp: Int): Float {
        // The 0.5 is added but not truncated, so 12 dp at density 2.75 gives 33.5.
        return dp * context.resources.displayMetrics.density + 0.5f
    }
}
