/*
 * Lists phone numbers. Each row shows the number as text next to three messenger buttons. getView
 * reuses rows through a ViewHolder kept in the row's tag, and writes the row position into the tag
 * of each clickable view. The single onClick reads that position back and uses the view id to pick
 * a ContactHelper action for the number.
 */
package com.pritelix.metrokievfree.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.utils.ContactHelper

internal class CallListAdapter(context: Context, items: Array<String>) :
    ArrayAdapter<String>(context,
        R.layout.call_item_layout, items), View.OnClickListener {

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val item: String? = getItem(position)
    val view: View
    val holder: ViewHolder
    // A new row is inflated only when there is no recycled view. The holder caches the view
    // lookups so they happen once per row.
    if (convertView == null) {
      view = LayoutInflater.from(context).inflate(R.layout.call_item_layout, parent, false)
      holder =
          ViewHolder()
      holder.apply {
        textView = view.findViewById(R.id.text)
        viberButton = view.findViewById(R.id.viberBtn)
        whatsappButton = view.findViewById(R.id.whatsappBtn)
        telegramButton = view.findViewById(R.id.telegramBtn)
      }
      view.tag = holder
    } else {
      view = convertView
      holder = convertView.tag as ViewHolder
    }
    // Listeners and position tags are reset on every bind because a recycled row still carries its
    // old position. Without the reset, a click would act on the previous row's number.
    holder.textView.text = item
    holder.textView.setOnClickListener(this)
    holder.textView.tag = position
    holder.viberButton.setOnClickListener(this)
    holder.viberButton.tag = position
    holder.whatsappButton.setOnClickListener(this)
    holder.whatsappButton.tag = position
    holder.telegramButton.setOnClickListener(this)
    holder.telegramButton.tag = position
    return view
  }

  /**
   * Only the four views bound in getView get this listener, and each carries an Int position in
   * its tag.
   */
  override fun onClick(view: View?) {
    view ?: return
    val position = view.tag as Int
    when (view.id) {
      R.id.text -> ContactHelper(context).dialNumber(getItem(position))
      R.id.viberBtn -> ContactHelper(context).openViber(getItem(position))
      R.id.whatsappBtn -> ContactHelper(context).openWhatsApp(getItem(position))
      R.id.telegramBtn -> ContactHelper(context).openTelegram("sample_channel")
    }
  }

  /**
   * Holds a row's four views, found once when the row is inflated.
   */
  private class ViewHolder {
    lateinit var viberButton: MaterialButton
    lateinit var textView: TextView
    lateinit var whatsappButton: MaterialButton
    lateinit var telegramButton: MaterialButton
  }
}
