/*
 * Turns a list of billing SkuDetails into rows, each with a subscription-length button and a price
 * per month. getView reuses recycled rows through a ViewHolder kept in the row's tag. It picks the
 * label and month count from the sku id and writes the row position into the button's tag. onClick
 * reads that tag back and passes the position to the listener given through setListener.
 */
package com.pritelix.metrokievfree.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.android.billingclient.api.SkuDetails
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.R
import java.util.Currency

class PurchaseListAdapter(context: Context, items: List<SkuDetails>) :
    ArrayAdapter<SkuDetails>(context, R.layout.call_item_layout, items),
    View.OnClickListener {
    /**
     * Stays null until setListener is called; clicks made before then are ignored.
     */
    private var listener: OnPurchaseClickListener? = null

    private class ViewHolder {
        lateinit var timeButton: MaterialButton
        lateinit var pricePerMonth: TextView
    }

    @SuppressLint("DefaultLocale")
    override fun getView(i: Int, view: View?, parent: ViewGroup): View {
        val item = getItem(i)
        val v: View
        val holder: ViewHolder
        // Only new rows are inflated and their child views looked up; recycled rows reuse the
        // cached holder.
        if (view == null) {
            v = LayoutInflater.from(context).inflate(R.layout.purchase_item_layout, parent, false)
            holder = ViewHolder()
            holder.timeButton = v.findViewById(R.id.time_btn)
            holder.pricePerMonth = v.findViewById(R.id.price_per_month)
            v.tag = holder
        } else {
            v = view
            holder = v.tag as ViewHolder
        }

        // Only these three sku ids set texts; any other id leaves the texts a recycled row already
        // showed.
        when (item?.sku) {
            "adv_remove_sub_1m" -> {
                holder.timeButton.text = context.getString(R.string.month_1)
                holder.pricePerMonth.text = formatPrice(item, 1)
            }
            "adv_remove_sub_6m" -> {
                holder.timeButton.text = context.getString(R.string.month_6)
                holder.pricePerMonth.text = formatPrice(item, 6)
            }
            "adv_remove_sub_12m" -> {
                holder.timeButton.text = context.getString(R.string.month_12)
                holder.pricePerMonth.text = formatPrice(item, 12)
            }
        }
        holder.timeButton.setOnClickListener(this)
        // Rewritten on every bind because a recycled row may now stand for a different position;
        // onClick casts it back to Int.
        holder.timeButton.tag = i

        return v
    }

    // Price per month of a subscription lasting the given number of months
    private fun formatPrice(item: SkuDetails, months: Int): String {
        // Micros are divided by 1,000,000 and then by the month count: for example, 59990000 over
        // 6 months gives 9.998, shown as "10.00". The decimal separator follows the default
        // locale.
        val priceAmount = String.format("%.2f", ((item.priceAmountMicros.toFloat()) / 1000000) / months)
        // Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
        val currency = Currency.getInstance(item.priceCurrencyCode)
        return "$priceAmount ${currency.symbol}/${context.getString(R.string.month_short)}"
    }

    override fun onClick(v: View?) {
        v?.apply {
            val position = tag as Int
            listener?.apply {
                onPurchaseClick(position)
            }

        }
    }

    fun setListener(listener: OnPurchaseClickListener?) {
        this.listener = listener
    }

    interface OnPurchaseClickListener {
        fun onPurchaseClick(position: Int)
    }
}
