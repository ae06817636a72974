/*
 * Shows the ad-removal subscriptions and starts a purchase when one is tapped. The injected
 * BillingManager is set in onAttach. onViewCreated then registers a setup listener and asks for
 * details of three subscription ids. When the answer is OK, the list is sorted by price and shown.
 * Both tap paths share one rule: they pass purchaseId to launchPurchaseFlow unless the tapped sku
 * equals it, in which case they pass null. purchaseId comes from saved state, then from the
 * arguments, and updatePurchaseId can replace it.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.di.ContextHelper
import com.pritelix.metrokievfree.di.AppComponentHolder
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.BillingManager
import javax.inject.Inject

class RemoveAdsDialog : BaseDialog() {

    @Inject
    lateinit var billingManager: BillingManager

    /**
     * Set in onCreateDialog, written back in onSaveInstanceState and replaceable through
     * updatePurchaseId; it is only compared with the tapped sku and forwarded to
     * launchPurchaseFlow.
     */
    private var purchaseId: String? = null

    /**
     * Stays null until the details query answers OK. It is the same list that gets sorted in place
     * and handed to the adapter, so a row position indexes the matching SkuDetails here.
     */
    private var skuList: List<SkuDetails>? = null

    override fun onStart() {
        super.onStart()
        activity?.let { Analytics.trackScreen(it, TAG) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(PURCHASE_ID_KEY, purchaseId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Saved state is read first, so an id changed through updatePurchaseId survives
        // recreation; if the saved value is null, the elvis falls back to the id passed to
        // newInstance.
        purchaseId = savedInstanceState?.getString(PURCHASE_ID_KEY) ?: arguments?.getString(PURCHASE_ID_KEY)
        return super.createDialog(R.layout.purchase_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.txt_dialog_title).text = context!!.getString(R.string.remove_ads)
        // Only a failed setup is shown: any code other than OK puts the error text into the
        // description. The view is looked up nullably because the callback may arrive after the
        // view is gone.
        billingManager.setPurchaseListener(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode != BillingClient.BillingResponse.OK) {
                    this@RemoveAdsDialog.view?.findViewById<TextView>(R.id.descriptionTextView)?.let {
                        it.text = context!!.getString(R.string.billing_service_error)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })

        // Example: with purchaseId "adv_remove_sub_1m", tapping the 12-month row calls
        // launchPurchaseFlow(12m details, "adv_remove_sub_1m"). Tapping the 1-month row passes
        // null instead.
        val listener = object : PurchaseListAdapter.OnPurchaseClickListener {
            override fun onPurchaseClick(position: Int) {
                skuList?.get(position)?.sku.let { skuId ->
                    if (skuId == purchaseId) billingManager.launchPurchaseFlow(skuList?.get(position), null)
                    else billingManager.launchPurchaseFlow(skuList?.get(position), purchaseId)
                }
            }
        }

        val months6 = "adv_remove_sub_6m"
        val months1 = "adv_remove_sub_1m"
        val months12 = "adv_remove_sub_12m"

        billingManager.querySkuDetails(BillingClient.SkuType.SUBS, listOf(months6, months1, months12),
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
                    // The reply is asynchronous, so it is dropped once the fragment is detached;
                    // this keeps the requireView calls below from running without a host.
                    if (activity == null || !isAdded) return
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        skuList = skuDetailsList
                        // Sorting in place reorders skuList too, because both names refer to one
                        // list. The order of ids in the request therefore never decides the row
                        // order; the cheapest priceAmountMicros comes first.
                        if (skuDetailsList!!.size > 1) skuDetailsList.sortWith(SkuPriceComparator())
                        requireView().findViewById<TextView>(R.id.descriptionTextView).text =
                                context!!.getString(R.string.adv_remove_description)
                        // The listener handed to the adapter lets taps handled inside a row reach
                        // the same purchase choice as the ListView item click below.
                        requireView().findViewById<ListView>(R.id.purchaseList).adapter =
                                activity?.let { PurchaseListAdapter(it, skuDetailsList).apply { setListener(listener) } }
                    } else {
                        requireView().findViewById<TextView>(R.id.descriptionTextView).text =
                                context!!.getString(R.string.billing_service_error)
                    }
                }
            })

        // Applies the same purchaseId rule as the adapter listener. Rows exist only after an OK
        // reply, so skuList is set by the time a row can be clicked.
        requireView().findViewById<ListView>(R.id.purchaseList).setOnItemClickListener { _, _, position, _ ->
            skuList?.get(position)?.sku.let { skuId ->
                if (skuId == purchaseId) billingManager.launchPurchaseFlow(skuList?.get(position), null)
                else billingManager.launchPurchaseFlow(skuList?.get(position), purchaseId)
            }
        }
    }

    /**
     * Changes only what the next tap passes on; the shown list is not rebuilt.
     */
    fun updatePurchaseId(newId: String) {
        purchaseId = newId
    }

    override fun onAttach(context: Context) {
        // Injection runs before super.onAttach and goes through the activity rather than the
        // context parameter, so billingManager is ready before onViewCreated uses it.
        AppComponentHolder.builder()
            .application(activity?.application!!)
            .contextHelper(ContextHelper(activity!!))
            .build()
            .inject(this)
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class SkuPriceComparator : Comparator<SkuDetails> {
        /**
         * Ascending by priceAmountMicros. compareValues places nulls before any value.
         */
        override fun compare(a: SkuDetails, b: SkuDetails): Int = compareValues(a.priceAmountMicros, b.priceAmountMicros)
    }

    companion object RemoveAdsFactory {
        private const val TAG = "RemoveAdvDialog"
        private const val PURCHASE_ID_KEY = "purchase_id_key"

        /**
         * Puts purchaseId, which may be null, into the arguments, so onCreateDialog can still read
         * it after the fragment is recreated.
         */
        fun newInstance(purchaseId: String?): RemoveAdsDialog {
            val removeAdsDialog = RemoveAdsDialog()
            val bundle = Bundle()
            bundle.putString(PURCHASE_ID_KEY, purchaseId)
            removeAdsDialog.arguments = bundle
            return removeAdsDialog
        }
    }
}
