/*
 * Checks how an ad-removal subscription hides or restores the banner ads across MainActivity2, its
 * exit dialog, SchemaActivity and MapsActivity, and how the remove-ads dialog lists products and
 * starts a purchase. Purchases and product details are seeded through BillingClient's test hooks.
 * The network is switched off or on through the ConnectivityManager shadow, and a stub server is
 * started where a test needs the server's answer. Every activity built by main() is recorded so
 * tearDown can destroy it, then the server is stopped and the billing test state cleared, so
 * nothing leaks into the next test.
 */
package com.pritelix.metrokievfree

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.GoogleMap
import com.google.gson.Gson
import com.pritelix.metrokievfree.dialog.ExitAppDialog
import com.pritelix.metrokievfree.dialog.RemoveAdsDialog
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.utils.RemoveAdsEvent
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class RemoveAdsTest {
    /**
     * Null unless the test starts one; tearDown stops it only when set.
     */
    private var server: StubServer? = null
    /**
     * Getters, so each access reads the current application and its connectivity service.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val connectivity get() = app.getSystemService(ConnectivityManager::class.java)
    /**
     * The network info saved on going offline and restored on going online.
     */
    private var network: NetworkInfo? = null

    private val controllers = mutableListOf<ActivityController<MainActivity2>>()

    @After
    fun tearDown() {
        // Pause, stop and destroy run the lifecycle in order for each activity this test opened.
        controllers.forEach { it.pause().stop().destroy() }
        server?.stop()
        // Clears the seeded purchases and product details so they do not carry into the next test.
        BillingClient.resetTestState()
    }

    /**
     * Seeds one subscription purchase whose token is built from its SKU, e.g.
     * "token-adv_remove_sub_6m".
     */
    private fun subscribe(sku: String) =
        BillingClient.setTestPurchases(SkuType.SUBS, listOf(Purchase(sku, "token-$sku")))

    /** Without a network the purchase check is skipped, so a test-set subscription stays in force. */
    private fun setOnline(online: Boolean) {
        // The network is saved only when going offline, so setOnline(true) with no earlier
        // setOnline(false) passes null and leaves the device offline.
        if (!online) network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(if (online) network else null)
    }

    /**
     * setup() runs create, start and resume, and the controller is kept for tearDown.
     */
    private fun main() = Robolectric.buildActivity(MainActivity2::class.java).setup().also { controllers.add(it) }.get()

    /**
     * Runs every task already queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun adContainer(activity: MainActivity2) = activity.findViewById<ViewGroup>(R.id.admobContainer)

    /**
     * Returns the number of views in the exit dialog's ad container; 0 means no ad was put in.
     */
    private fun exitDialogAds(activity: MainActivity2): Int {
        activity.onBackPressed()
        idle()
        // The back press opens the dialog as a fragment tagged "ExitDialog", and idling first lets
        // that transaction commit.
        val dialog = activity.supportFragmentManager.findFragmentByTag("ExitDialog") as ExitAppDialog
        return dialog.dialogView.findViewById<ViewGroup>(R.id.adContainer).childCount
    }

    private fun removeAdsDialog(activity: MainActivity2): RemoveAdsDialog {
        // The dialog opens in answer to this event on the default bus, not through a direct call.
        EventBus.getDefault().post(RemoveAdsEvent())
        idle()
        return activity.supportFragmentManager.findFragmentByTag("RemoveAdvDialog") as RemoveAdsDialog
    }

    private fun purchaseList(dialog: RemoveAdsDialog): ListView {
        val list = dialog.dialogView.findViewById<ListView>(R.id.purchaseList)
        // The adapter is set only after the product details arrive, so the list has nothing to
        // show until then.
        AppTestSupport.idleUntil { list.adapter != null }
        return list
    }

    /**
     * Builds a new row view for the position and clicks its button, so the list need not be laid
     * out.
     */
    private fun tap(list: ListView, position: Int) =
        list.adapter.getView(position, null, list).findViewById<View>(R.id.time_btn).performClick()

    @Test
    fun withoutPurchaseTheBannerShows() {
        val activity = main()
        assertEquals(View.VISIBLE, adContainer(activity).visibility)
        // The banner is the container's first child.
        assertTrue(adContainer(activity).getChildAt(0) is AdView)
    }

    @Test
    fun subscriptionHidesAdsUntilTheServerRefusesIt() {
        server = AppTestSupport.startServer()
        subscribe("adv_remove_sub_6m")
        setOnline(false)
        val activity = main()
        // Waits for the view model's ad list, so the checks below run after the ads have loaded
        // and show they were still hidden.
        AppTestSupport.idleUntil { activity.viewModel.advs.value?.isNotEmpty() == true }
        assertEquals(View.GONE, adContainer(activity).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.topAdv).visibility)

        // Back online, the purchase re-query reaches the stub server, and the banner returning
        // with a single ad view shows the subscription was dropped.
        setOnline(true)
        activity.billingManager.queryPurchases2()
        AppTestSupport.idleUntil { adContainer(activity).visibility == View.VISIBLE }
        assertEquals(1, adContainer(activity).childCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.topAdv).visibility)
    }

    @Test
    fun exitDialogAndSchemaScreenHaveNoBannerWhileSubscribed() {
        subscribe("adv_remove_sub_1m")
        setOnline(false)
        // No server runs here and the device is offline, so the seeded subscription is never
        // checked and stays in force.
        assertEquals(0, exitDialogAds(main()))
        val intent = Intent(app, SchemaActivity::class.java).putExtra(SchemaActivity.METRO_ID, 10)
        val schema = Robolectric.buildActivity(SchemaActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, schema.findViewById<View>(R.id.admobContainer).visibility)
    }

    @Test
    fun mapsScreenGetsTheBannerAboveTheMapAfterTheRefusedCheck() {
        server = AppTestSupport.startServer()
        subscribe("adv_remove_sub_12m")
        // One exit decoded from JSON is passed to the maps screen as a parcelable list.
        val exit = Gson().fromJson("""{"id":1,"nameen":"Exit 1","lat":50.45,"lon":30.52}""", ExitModel::class.java)
        val intent = Intent(app, MapsActivity::class.java).putExtra("metro_id", 10)
            .putParcelableArrayListExtra("exits_list", arrayListOf(exit))
        val maps = Robolectric.buildActivity(MapsActivity::class.java, intent).setup().get()
        val container = maps.findViewById<ViewGroup>(R.id.admobContainer)
        var map: GoogleMap? = null
        (maps.supportFragmentManager.findFragmentById(R.id.map) as MapInfoWindowFragment).getMapAsync { map = it }
        // The banner and the map padding both arrive asynchronously, so the wait covers both.
        AppTestSupport.idleUntil { container.childCount == 1 && map!!.padding.bottom > 0 }
        assertEquals(View.VISIBLE, container.visibility)
        // The map's bottom padding is the banner height plus 5 dp, which keeps the map content
        // above the banner.
        assertEquals(container.height + dpToPx(5), map!!.padding.bottom)
    }

    @Test
    fun removeAdsDialogListsProductsCheapestFirstAndBuysTheTappedOne() {
        // The details are given out of order, but the list sorts them by total price (69_990_000 <
        // 329_940_000 < 599_880_000), so the 6m product lands at position 1.
        BillingClient.setTestSkuDetails(listOf(
            SkuDetails("adv_remove_sub_12m", SkuType.SUBS, 599_880_000, "USD"),
            SkuDetails("adv_remove_sub_1m", SkuType.SUBS, 69_990_000, "USD"),
            SkuDetails("adv_remove_sub_6m", SkuType.SUBS, 329_940_000, "USD")))
        val activity = main()
        val dialog = removeAdsDialog(activity)
        val list = purchaseList(dialog)
        val mo = activity.getString(R.string.month_short)
        val rows = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.price_per_month).text.toString()
        }
        // Each row shows the total spread over the product's months: 329_940_000 read as 329.94
        // over six months is 54.99.
        assertEquals(listOf("69.99 $/$mo", "54.99 $/$mo", "49.99 $/$mo"), rows)
        assertEquals(activity.getString(R.string.adv_remove_description),
            dialog.dialogView.findViewById<TextView>(R.id.descriptionTextView).text.toString())

        tap(list, 1)
        idle()
        val params = BillingClient.getLastBillingFlowParams()!!
        assertEquals("adv_remove_sub_6m", params.sku)
        // With no current subscription there is nothing to replace.
        assertNull(params.oldSku)
    }

    @Test
    fun purchaseFlowReplacesTheCurrentSubscriptionUnlessTheSame() {
        subscribe("adv_remove_sub_1m")
        BillingClient.setTestSkuDetails(listOf(
            SkuDetails("adv_remove_sub_1m", SkuType.SUBS, 69_990_000, "USD"),
            SkuDetails("adv_remove_sub_12m", SkuType.SUBS, 599_880_000, "USD")))
        // Offline keeps the seeded 1m subscription in force while the purchase flow runs.
        setOnline(false)
        val list = purchaseList(removeAdsDialog(main()))
        // Position 1 holds the 12m product, the dearer one in total; buying it names the current
        // 1m subscription as the one to replace, and the flow is recorded without an idle.
        tap(list, 1)
        assertEquals("adv_remove_sub_12m", BillingClient.getLastBillingFlowParams()!!.sku)
        assertEquals("adv_remove_sub_1m", BillingClient.getLastBillingFlowParams()!!.oldSku)
        // Tapping the product already owned launches a flow with no old SKU.
        tap(list, 0)
        assertEquals("adv_remove_sub_1m", BillingClient.getLastBillingFlowParams()!!.sku)
        assertNull(BillingClient.getLastBillingFlowParams()!!.oldSku)
    }
}
