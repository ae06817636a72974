/*
 * Shown for a station tapped on the map. It displays the station's title and open and close times
 * and offers four actions, each forwarded to mainListener with the station id. From and To report
 * the station as the route start or end, log the selection as a map click and close the dialog.
 * The edit and details buttons log the click and request the schedule or schema, but leave the
 * dialog open. The MetroModel arrives as a parcelable argument and is saved again in
 * onSaveInstanceState so the dialog survives recreation.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.Direction
import com.pritelix.metrokievfree.utils.SelectionMethod

class FromToDialog : MainDialog() {
    companion object {
        fun newInstance(metroModel:MetroModel): FromToDialog {
            val dialog = FromToDialog()
            val bundle = Bundle()
            bundle.putParcelable("metroKey",metroModel)
            dialog.arguments = bundle
            return dialog

        }
    }
    /**
     * Set in onCreateDialog, which runs before onViewCreated reads it.
     */
    private lateinit var metro: MetroModel

    override fun onResume() {
        super.onResume()
        activity?.let {
            Analytics.trackScreen(it, "FromToDialog")
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("metroKey",metro)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Saved state takes precedence over arguments. If neither holds "metroKey", the !! throws
        // a NullPointerException.
        metro = savedInstanceState?.getParcelable("metroKey") ?:
                arguments?.getParcelable("metroKey")!!
        return createDialog(R.layout.map_click_dialog,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.txt_dialog_title).text = metro.title
        // openTime and closeTime fill the format arguments of open_time and close_time.
        view.findViewById<TextView>(R.id.textViewOpen).text =getString(R.string.open_time,
            metro.openTime)
        view.findViewById<TextView>(R.id.textViewClose).text =getString(R.string.close_time,
            metro.closeTime)

        view.findViewById<MaterialButton>(R.id.fromBtn).text = getString(R.string.from)
        view.findViewById<MaterialButton>(R.id.fromBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // If mainListener is null the choice goes nowhere, but the selection is still
                // logged and the dialog still closes.
                mainListener?.onFromSelected(metro.metroId)
                Analytics.trackStationSelected(SelectionMethod.MAP_CLICK,Direction.FROM, metro.metroId)
                dialog?.dismiss()
            }
        })
        view.findViewById<MaterialButton>(R.id.toBtn).setText(R.string.to)
        view.findViewById<MaterialButton>(R.id.toBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mainListener?.onToSelected(metro.metroId)
                Analytics.trackStationSelected(SelectionMethod.MAP_CLICK, Direction.TO, metro.metroId)
                dialog?.dismiss()
            }
        })
        view.findViewById<MaterialButton>(R.id.editBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The clicked view's resource entry name is logged as the button name, with the
                // station id as the value.
                Analytics.trackButtonClick(resources.getResourceEntryName(v.id), metro.metroId.toString())
                mainListener?.onScheduleRequested(metro.metroId)
            }
        })
        view.findViewById<MaterialButton>(R.id.detailsBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Analytics.trackButtonClick(resources.getResourceEntryName(v.id), metro.metroId.toString())
                mainListener?.onSchemaRequested(metro.metroId)
            }
        })
    }
}
