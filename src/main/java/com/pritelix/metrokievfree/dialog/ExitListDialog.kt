/*
 * Shows a list of metro exits and reports the one the user taps. newInstance puts the list in the
 * fragment arguments. onCreateDialog reads the list back, trying the saved state before the
 * arguments, and onViewCreated binds that same list to a vertical RecyclerView. A tap logs
 * analytics, posts a sticky SelectedExitHolder, notifies exitListener and then dismisses the
 * dialog.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.ExitListAdapter
import com.pritelix.metrokievfree.utils.SelectedExitHolder
import com.pritelix.metrokievfree.utils.SelectionMethod
import org.greenrobot.eventbus.EventBus

class ExitListDialog : SchemaDialog() {

    /**
     * Assigned in onCreateDialog, which runs before onViewCreated reads it, so the adapter and
     * click handler always see the same list.
     */
    lateinit var exitsList: ArrayList<ExitModel>

    companion object {
        fun newInstance(exitsList: ArrayList<ExitModel>): ExitListDialog {
            val fragment = ExitListDialog()
            val args = Bundle()
            args.putParcelableArrayList("exitsList", exitsList)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.let { hostActivity ->
            Analytics.trackScreen(
                hostActivity,
                "SchemaExitsDialog",
            )
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! applies only to the arguments lookup. If there is no saved list, and the
        // arguments are missing or lack "exitsList", this throws instead of leaving the lateinit
        // unset.
        exitsList = savedInstanceState?.getParcelableArrayList("exitsList")
            ?: arguments?.getParcelableArrayList("exitsList")!!

        return super.createDialog(R.layout.exit_list_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView: RecyclerView = requireView().findViewById(
            R.id.recyclerView
        )
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter receives exitsList itself, so a click index maps straight back into this
        // list.
        recyclerView.adapter = ExitListAdapter(
            exitsList,
            object : ExitListAdapter.OnExitClickListener {
                override fun onExitClick(index: Int) {
                    // For example, tapping the third row gives index 2 and selects exitsList[2].
                    val selectedExit = exitsList[index]

                    Analytics.trackExitSelected(
                        SelectionMethod.LIST_DIALOG,
                        selectedExit.exitId,
                        selectedExit.position
                    )

                    // The selection is posted before the listener is called and before the dialog
                    // is dismissed; sticky, so the RouteDialog opened after SchemaActivity closes
                    // still gets it.
                    EventBus.getDefault().postSticky(SelectedExitHolder(selectedExit))
                    exitListener?.onExitSelected()

                    dismiss()
                }
            }
        )

        // This is set after the view exists. The safe calls make it a no-op when no dialog or
        // window is attached.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
