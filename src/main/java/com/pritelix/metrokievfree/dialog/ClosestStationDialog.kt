/*
 * Shows the station nearest to the user. Its actions set the station as the start, open the
 * nearest exit in an external map, or ask the host for the station's schedule or schema.
 * newInstance packs the station, the optional exit and the walk flag into arguments.
 * onCreateDialog restores them, preferring saved state over arguments, and onSaveInstanceState
 * writes them back under the same keys. bindViews fills the views, and updateStation reuses it to
 * swap in a new station while the dialog is showing.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.ContactHelper

internal class ClosestStationDialog : MainDialog() {

  companion object Factory {
    fun newInstance(metro: MetroModel, closestExit: ExitModel?, canWalk: Boolean):
        ClosestStationDialog {
      val fragment = ClosestStationDialog()
      val bundle = Bundle()
      bundle.putParcelable("metroKey", metro)
      bundle.putParcelable("ClosestExitKey", closestExit)
      bundle.putBoolean("CanWalkKey", canWalk)
      fragment.arguments = bundle
      return fragment
    }
  }

  private lateinit var metro: MetroModel
  private var closestExit: ExitModel? = null
  private var canWalk: Boolean = false

  override fun onStart() {
    super.onStart()
    activity?.let { Analytics.trackScreen(it, "ClosestStationDialog") }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putParcelable("metroKey", metro)
    outState.putParcelable("ClosestExitKey", closestExit)
    outState.putBoolean("CanWalkKey", canWalk)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Building this dialog without newInstance and with no saved state throws here because of the
    // !!.
    metro = savedInstanceState?.getParcelable("metroKey") ?: arguments?.getParcelable<MetroModel>(
        "metroKey")!!
    closestExit = savedInstanceState?.getParcelable("ClosestExitKey")
        ?: arguments?.getParcelable("ClosestExitKey")
    // getBoolean on a non-null bundle returns false when the key is missing. So once saved state
    // exists, the arguments value is never read for this flag.
    canWalk = savedInstanceState?.getBoolean("CanWalkKey")
        ?: arguments?.getBoolean(
            "CanWalkKey")!!
    return super.createDialog(R.layout.closest_station_dialog, null)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindViews()
  }

  /**
   * Relies on requireView, so it must run only after the view exists; calling updateStation
   * earlier would throw.
   */
  private fun bindViews() {
    val metroStationName = metro.title
    requireView().findViewById<TextView>(R.id.txtDialogTitle).text = metroStationName
    requireView().findViewById<TextView>(R.id.text).text =
        getString(R.string.closest_station_description).format(metroStationName, metroStationName)
    requireView().findViewById<MaterialButton>(R.id.setStartBtn).setOnClickListener {
      Analytics.trackButtonClick("set_start_btn", "${metro.metroId}")
      // The station is marked starred before the host is told it was chosen as the start.
      metro.isStarred = true
      mainListener?.onFromSelected(metro.metroId)
      dialog?.dismiss()
    }
    // The map button needs an exit location. It is hidden while closestExit is null and shown
    // again when an update supplies one.
    if (closestExit == null) {
      requireView().findViewById<MaterialButton>(R.id.showOnMaps).visibility = View.GONE
    } else {
      requireView().findViewById<MaterialButton>(R.id.showOnMaps).visibility = View.VISIBLE
      requireView().findViewById<MaterialButton>(R.id.showOnMaps).setOnClickListener {
        Analytics.trackButtonClick("external_maps", "${metro.metroId}")
        // closestExit is read from the field at click time, so it reflects the latest
        // updateStation. The button is visible only while that field is non-null.
        ContactHelper(dialogView.context).showOnMap(metroStationName, closestExit!!, canWalk)
      }
    }
    requireView().findViewById<MaterialButton>(R.id.editBtn).setOnClickListener {
      mainListener?.onScheduleRequested(metro.metroId)
    }
    requireView().findViewById<MaterialButton>(R.id.secondActionBtn).setOnClickListener {
      mainListener?.onSchemaRequested(metro.metroId)
    }
  }

  /**
   * The fields are set before rebinding, so both the views and any later saved state use the new
   * station.
   */
  fun updateStation(metro: MetroModel, closestExit: ExitModel?, canWalk: Boolean) {
    this.metro = metro
    this.closestExit = closestExit
    this.canWalk = canWalk
    bindViews()
  }

}
