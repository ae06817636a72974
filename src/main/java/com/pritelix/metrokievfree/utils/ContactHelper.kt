/*
 * Turns contact, map and share actions into intents and starts them with the stored context. Each
 * method builds one intent and starts it at once, and none checks first whether an app can handle
 * it.
 */
package com.pritelix.metrokievfree.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.model.ExitModel
import java.util.Locale

/**
 * Hands contacts, calls, messengers, maps and sharing over to the apps of the device.
 */
class ContactHelper(private val context: Context) {

    /**
     * Writes an e-mail to the advertising contact.
     */
    fun contact() {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.contact_email)))
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contact_subject))
        context.startActivity(intent)
    }

    fun dialNumber(number: String) {
        // Uri.encode keeps characters such as + and spaces from being read as URI syntax; for
        // example, "+380 44" becomes "%2B380%2044".
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))))
    }

    fun openViber(number: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("viber://contact?number=" + Uri.encode(number))))
    }

    /**
     * WhatsApp takes the number in international form with digits only.
     */
    fun openWhatsApp(number: String) {
        // For example, "+38 (044) 123" becomes "38044123".
        val digits = number.filter { it.isDigit() }
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=$digits")))
    }

    fun openTelegram(channel: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain=" + Uri.encode(channel))))
    }

    /**
     * Walking directions to the exit when it is close enough to walk, otherwise the exit shown on
     * the map under the station's name.
     */
    fun showOnMap(name: String, exit: ExitModel, canWalk: Boolean) {
        // Locale.US keeps the decimal point a dot, because some locales write a comma and the pair
        // itself is comma-separated; 50.45 and 30.52 give "50.450000,30.520000".
        val point = String.format(Locale.US, "%f,%f", exit.latitude, exit.longitude)
        val intent = if (canWalk) {
            // mode=w asks the navigation app for walking directions.
            Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=$point&mode=w"))
        } else {
            // The point(name) form of q labels the pin with the station's name.
            Intent(Intent.ACTION_VIEW, Uri.parse("geo:$point?q=" + Uri.encode("$point($name)")))
        }
        context.startActivity(intent)
    }

    /**
     * Offers the app's store page to any app that shares text.
     */
    fun share() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text) +
                " https://play.google.com/store/apps/details?id=" + context.packageName)
        // The chooser makes the user pick an app each time.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)))
    }
}
