/*
 * Loads the metro map drawable and a set of marker images, then draws onto one output bitmap that
 * it hands to the caller. load starts decoding on the IO executor. When decoding finishes, the
 * callback receives a blank bitmap of map size, and the canvas bound to it becomes live. drawMap
 * paints the clean map into that bitmap, drawStationMarker and drawBlink stamp images around a
 * station anchor, and drawStationBackground erases a station by copying the same area back from
 * the clean map. Every draw call does nothing while canvas is null, which is before loading
 * completes and after recycle.
 */
package com.pritelix.metrokievfree.map

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import androidx.core.content.ContextCompat
import com.pritelix.metrokievfree.AppExecutors
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.model.MetroModel
import kotlin.math.ceil

class MapRenderer(private var activity: Activity?) {
    /**
     * Unmodified rendering of the map, kept as the source that drawMap and drawStationBackground
     * copy from. Markers are drawn into a separate output bitmap, never into this one.
     */
    private lateinit var mapBitmap: Bitmap

    private lateinit var redPathBitmap: Bitmap
    private lateinit var bluePathBitmap: Bitmap
    private lateinit var greenPathBitmap: Bitmap
    private lateinit var changePathBitmap: Bitmap
    private lateinit var blinkBitmap: Bitmap
    private lateinit var destBitmap: Bitmap
    private lateinit var myLocBitmap: Bitmap

    /**
     * Size of the red ball image. Every marker is offset by half of this size, whatever its own
     * size.
     */
    private var ballWidth: Int = 0
    private var ballHeight: Int = 0
    /**
     * Bound to the output bitmap passed to the load callback. It stays null until loading finishes
     * and is cleared again by recycle.
     */
    private var canvas: Canvas? = null

    var mapWidth: Int = 0
    var mapHeight: Int = 0

    @SuppressLint("SwitchIntDef")
    private fun loadMapAsync(onLoadComplete: (Bitmap) -> Unit) {
        AppExecutors.ioExecutor.execute {
            // inScaled false decodes the marker images at their stored pixel size, with no density
            // scaling.
            val options = BitmapFactory.Options().apply {
                inSampleSize = 1
                inMutable = true
                inScaled = false
                inPreferredConfig = Bitmap.Config.RGB_565
            }

            // If recycle has already cleared the activity, nothing is decoded and onLoadComplete
            // is never called.
            activity?.apply {
                ContextCompat.getDrawable(this, R.drawable.metromap_layered)?.run {
                    // The drawable is rasterised once at its intrinsic size, and mapWidth and
                    // mapHeight later report that size.
                    mapBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.RGB_565)
                    setBounds(0, 0, mapBitmap.width, mapBitmap.height)
                    draw(Canvas(mapBitmap))
                    invalidateSelf()
                }

                redPathBitmap = BitmapFactory.decodeResource(resources, R.drawable.map_red_ball, options)
                bluePathBitmap = BitmapFactory.decodeResource(resources, R.drawable.map_blue_ball, options)
                greenPathBitmap = BitmapFactory.decodeResource(resources, R.drawable.map_green_ball, options)
                changePathBitmap = BitmapFactory.decodeResource(resources, R.drawable.map_change, options)
                blinkBitmap = BitmapFactory.decodeResource(resources, R.drawable.map_blink_dot4, options)
                destBitmap = BitmapFactory.decodeResource(resources, R.drawable.map_dest, options)
                myLocBitmap = BitmapFactory.decodeResource(resources, R.drawable.map_myloc, options)

                mapWidth = mapBitmap.width
                mapHeight = mapBitmap.height
                ballWidth = redPathBitmap.width
                ballHeight = redPathBitmap.height

                // The callback is invoked inside the executor task, not on the thread that called
                // load.
                onLoadComplete(Bitmap.createBitmap(mapBitmap.width, mapBitmap.height, Bitmap.Config.RGB_565).apply {
                    canvas = Canvas(this)
                })
            }
        }
    }

    fun recycle() {
        // Nulling canvas first turns any later draw call into a no-op, because a safe call skips
        // evaluating its arguments.
        canvas = null

        // Each check skips a bitmap that was never assigned because loading had not run or had not
        // finished.
        if (this::mapBitmap.isInitialized)
            mapBitmap.recycle()

        if (this::redPathBitmap.isInitialized)
            redPathBitmap.recycle()

        if (this::bluePathBitmap.isInitialized)
            bluePathBitmap.recycle()

        if (this::greenPathBitmap.isInitialized)
            greenPathBitmap.recycle()

        if (this::changePathBitmap.isInitialized)
            changePathBitmap.recycle()

        if (this::blinkBitmap.isInitialized)
            blinkBitmap.recycle()

        if (this::destBitmap.isInitialized)
            destBitmap.recycle()

        if (this::myLocBitmap.isInitialized)
            myLocBitmap.recycle()

        activity = null
    }

    fun drawStationBackground(station: MetroModel) {
        station.anchor.apply {
            // The rectangle is rounded outward. With ballWidth 15, ceil(7.5) gives 8, so it spans
            // x-8 to x+8 and fully covers a ball drawn from x-7. Using the same rectangle as
            // source and destination copies map pixels back to the same place.
            Rect(x - ceil(ballWidth / 2.0).toInt(), y - ceil(ballHeight / 2.0).toInt(), x + ceil(ballWidth / 2.0).toInt(), y + ceil(ballHeight / 2.0).toInt()).apply {
                canvas?.drawBitmap(mapBitmap, this, this, null)
            }
        }
    }

    fun drawStationMarker(station: MetroModel) {
        // Other lineId values draw no ball, but the overlays below still apply.
        when (station.lineId) {
            1 -> {
                canvas?.drawBitmap(redPathBitmap, (station.anchor.x - ballWidth / 2).toFloat(), (station.anchor.y - ballHeight / 2).toFloat(), null)
            }
            2 -> {
                canvas?.drawBitmap(bluePathBitmap, (station.anchor.x - ballWidth / 2).toFloat(), (station.anchor.y - ballHeight / 2).toFloat(), null)
            }
            3 -> {
                canvas?.drawBitmap(greenPathBitmap, (station.anchor.x - ballWidth / 2).toFloat(), (station.anchor.y - ballHeight / 2).toFloat(), null)
            }
        }

        // A starred station gets the location image instead of any status overlay. Otherwise
        // CHANGE_FIRST and CHANGE_SECOND get the change image and DESTINATION gets the destination
        // image, drawn over the ball.
        if (!station.isStarred) {
            station.status?.apply {
                when (this) {
                    MetroModel.Status.CHANGE_FIRST, MetroModel.Status.CHANGE_SECOND -> {
                        canvas?.drawBitmap(changePathBitmap, (station.anchor.x - ballWidth / 2).toFloat(), (station.anchor.y - ballHeight / 2).toFloat(), null)
                    }
                    MetroModel.Status.DESTINATION -> {
                        canvas?.drawBitmap(destBitmap, (station.anchor.x - ballWidth / 2).toFloat(), (station.anchor.y - ballHeight / 2).toFloat(), null)
                    }
                    else -> {
                        // Ignore
                    }
                }
            }
        } else {
            canvas?.drawBitmap(myLocBitmap, (station.anchor.x - ballWidth / 2).toFloat(), (station.anchor.y - ballHeight / 2).toFloat(), null)
        }
    }

    fun drawBlink(station: MetroModel) {
        // Draws the blink dot over whatever is already at the anchor, using the same ball-based
        // offset as the markers.
        canvas?.drawBitmap(blinkBitmap, (station.anchor.x - ballWidth / 2).toFloat(), (station.anchor.y - ballHeight / 2).toFloat(), null)
    }

    fun load(onLoadComplete: (Bitmap) -> Unit) {
        // Callers should draw only after onLoadComplete fires, because the canvas is null until
        // then.
        loadMapAsync(onLoadComplete)
    }

    fun drawMap() {
        // Copies the whole clean map to the origin, overwriting every marker drawn earlier.
        canvas?.drawBitmap(mapBitmap, 0f, 0f, null)
    }
}
