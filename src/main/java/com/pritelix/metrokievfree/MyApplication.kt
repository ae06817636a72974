/*
 * Sets up process-wide state when the app starts and owns a single AdView that screens move into
 * their own containers. onCreate records the instance for getInstance, applies the night mode and
 * registers the process lifecycle observer. attachAdTo creates and loads the banner on its first
 * call and moves it on every later call. The banner's load callback sets adLoaded and forwards the
 * event to whichever listener the latest attachAdTo call stored.
 */
package com.pritelix.metrokievfree

import android.app.Application
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.pritelix.metrokievfree.utils.ForegroundBackgroundListener
import com.pritelix.metrokievfree.utils.PreferenceHelper
import java.lang.ref.WeakReference

/**
 * The application: applies the saved dark theme choice, watches the app going to the foreground
 * and background, and keeps the one ad banner that the screens share.
 */
class MyApplication : Application() {

    private var adView: AdView? = null
    /**
     * Set once the banner reports a load and never reset here, so later attachAdTo calls return
     * true at once.
     */
    private var adLoaded = false
    /**
     * Weak, so a screen that drops its listener is not kept alive by the banner.
     */
    private var adListener: WeakReference<AdListener>? = null

    override fun onCreate() {
        super.onCreate()
        // Set first, since getInstance reads a lateinit field and throws if it is called before
        // onCreate.
        instance = this
        applyDarkTheme()
        ProcessLifecycleOwner.get().lifecycle.addObserver(ForegroundBackgroundListener())
    }

    private fun applyDarkTheme() {
        // Any other stored value matches no branch and leaves the default night mode as it is.
        when (PreferenceHelper.getDarkThemePreference(this)) {
            "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "follow_system" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }

    /**
     * Moves the banner into the container, loading it on the first call. Returns whether the banner
     * has already loaded; if not, the listener is told once it loads.
     */
    fun attachAdTo(container: ViewGroup, adListener: AdListener?): Boolean {
        // Each call replaces the stored listener, so passing null stops the previous screen from
        // being told of the load.
        this.adListener = adListener?.let { WeakReference(it) }
        val banner = adView ?: createAdView()
        // A view can have only one parent and addView throws while it still has one, so the banner
        // leaves its old container first; if it is already in this container, nothing changes.
        if (banner.parent !== container) {
            (banner.parent as? ViewGroup)?.removeView(banner)
            container.addView(banner)
        }
        return adLoaded
    }

    private fun createAdView(): AdView {
        val banner = AdView(this)
        // Stored before loadAd so that a second attachAdTo reuses this view instead of starting
        // another load.
        adView = banner
        banner.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                adLoaded = true
                adListener?.get()?.onAdLoaded()
            }
        })
        banner.loadAd(AdRequest.Builder().build())
        return banner
    }

    companion object {
        private lateinit var instance: MyApplication

        @JvmStatic
        fun getInstance(): MyApplication = instance
    }
}
