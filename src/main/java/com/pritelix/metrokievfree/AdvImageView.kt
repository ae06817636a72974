/*
 * Shows one banner entry as an image, loaded through Glide either from a URL or from a drawable
 * resource, sized to 728x90 and turned 270 degrees when the screen is landscape. Setting advModel
 * starts the load at once, and landscape is fixed once in the constructor, so later rotations are
 * not seen by this view. In landscape the position setter maps TOP and BOT to LEF and RIG. A click
 * passes the current advModel and position to the lambda from setOnAdvClickListener, which must be
 * set before any click because the lateinit field throws otherwise.
 */
package com.pritelix.metrokievfree

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.pritelix.metrokievfree.model.ActionEntry
import com.pritelix.metrokievfree.utils.GlideHelper
import com.pritelix.metrokievfree.utils.RotateTransformation

class AdvImageView : AppCompatImageView, View.OnClickListener {
    private lateinit var onAdvClickLambda: ((advModel: ActionEntry?, position: String) -> Unit)
    private var landscape = false

    var advModel: ActionEntry? = null
        set(value) {
            field = value
            load()
        }

    // In landscape the banners sit on the left and right instead of top and bottom
    var position: String = ""
        set(value) {
            field = run {
                if (landscape && value == "TOP") "LEF"
                else if (landscape && value == "BOT") "RIG" else value
            }
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        landscape = context.isRotationLandscape()
        setOnClickListener(this)
    }

    private fun load() {
        val glide = GlideHelper.with(context)
        // A count of 0 marks a remote image at path; any other count, or a null model, is passed
        // on as the resource id.
        if (advModel?.count == 0) {
            loadUrlImage(glide, advModel!!.path)
        } else {
            loadResourceImage(glide, advModel?.count)
        }
    }

    private fun loadResourceImage(requests: RequestManager, resId: Int?) {
        val requestOptions: RequestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        // Glide decodes at 728x90 whichever way the banner is shown, and the rotation is applied
        // after decoding.
        val normalRequestOptions: RequestOptions = requestOptions.override(728, 90)

        if (landscape) {
            requests
                .load(resId)
                .apply(normalRequestOptions.transform(RotateTransformation(270F)))
                .into(this)
        } else {
            requests
                .load(resId)
                .apply(normalRequestOptions)
                .into(this)

        }
    }


    private fun loadUrlImage(requests: RequestManager, url: String) {
        val requestOptions: RequestOptions = RequestOptions().override(728, 90)
        // Glide gives up on the URL after 2000 ms.
        val normalRequestOptions: RequestOptions = requestOptions.timeout(2000)

        if (landscape) {
            requests
                .load(url)
                .apply(normalRequestOptions.transform(RotateTransformation(270F)))
                .into(this)
        } else {
            requests
                .load(url)
                .apply(normalRequestOptions)
                .into(this)

        }
    }

    override fun onClick(v: View?) {
        onAdvClickLambda.invoke(advModel, position)
    }


    // Keeps the 728x90 banner ratio, turned sideways in landscape
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = View.resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        if (landscape) {
            // Height drives width here: a 1456 px tall slot gives 1456 * 90 / 728 = 180 px width,
            // and in portrait a 1456 px width gives a 180 px height.
            setMeasuredDimension(height * 90 / 728, height)
        } else {
            setMeasuredDimension(width, width * 90 / 728)
        }
    }

    fun setOnAdvClickListener(action: (advModel: ActionEntry?, position: String) -> Unit) {
        onAdvClickLambda = action
    }
}
