/*
 * Lists the stations of one route, passes the chosen exit's wagon number to the adapter, and
 * offers a button that hands the route's first metroId to mainListener.onRouteRemoved. The route
 * and exit come from saved state, then from the arguments, and are saved again. While attached,
 * the dialog listens on EventBus: a sticky SelectedExitHolder rebuilds the list with the new exit,
 * and a StationHolder moves the star to another station. updateRoutes swaps in new data and
 * rebuilds the same way.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.SelectedExitHolder
import com.pritelix.metrokievfree.utils.StationHolder
import com.pritelix.metrokievfree.utils.StationListAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RouteDialog : MainDialog() {

    override fun onStart() {
        super.onStart()
        activity?.let { Analytics.trackScreen(it, TAG) }
    }

    companion object RouteDialogFactory {
        private const val TAG = "RouteDialog"
        private const val ROUTE_LIST_KEY = "routeList"
        private const val SELECTED_EXIT_KEY = "selectedExitKey"

        fun newInstance(list: ArrayList<MetroModel>?, exit: ExitModel?): RouteDialog {
            val routeDialog = RouteDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList(ROUTE_LIST_KEY, list)
            bundle.putParcelable(SELECTED_EXIT_KEY, exit)
            routeDialog.arguments = bundle
            return routeDialog
        }
    }

    /**
     * Set in onCreateDialog or updateRoutes. The remove button uses first(), which throws
     * NoSuchElementException if the list is empty.
     */
    private lateinit var fromToList: ArrayList<MetroModel>
    private var selectedExit: ExitModel? = null

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(ROUTE_LIST_KEY, fromToList)
        outState.putParcelable(SELECTED_EXIT_KEY, selectedExit)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws when neither the saved state nor the arguments hold a list.
        fromToList = savedInstanceState?.getParcelableArrayList(ROUTE_LIST_KEY) ?: arguments?.getParcelableArrayList(ROUTE_LIST_KEY)!!
        selectedExit = savedInstanceState?.getParcelable(SELECTED_EXIT_KEY) ?: arguments?.getParcelable(SELECTED_EXIT_KEY)
        return super.createDialog(R.layout.station_list_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        // The sticky exit is read but not removed here, so it overrides the argument exit on every
        // rebuild until onExitSelectedEvent removes it.
        EventBus.getDefault().getStickyEvent(SelectedExitHolder::class.java)?.let { holder ->
            selectedExit = holder.exit
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        requireView().findViewById<MaterialButton>(R.id.remove_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mainListener?.onRouteRemoved(fromToList.first().metroId)
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(context)
        // A new adapter is made on each call, so the list shows the current fromToList and the
        // wagon number, or null when there is no exit.
        recyclerView.adapter = StationListAdapter(fromToList, selectedExit?.wagonNumber)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering replays any pending sticky SelectedExitHolder at once. At attach time the
        // view does not yet exist, so the handler returns early and leaves the event for
        // setupRecyclerView.
        EventBus.getDefault().register(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onExitSelectedEvent(event: SelectedExitHolder) {
        // Without a view the event stays sticky; it is picked up again by setupRecyclerView or by
        // a later delivery.
        if (view?.findViewById<RecyclerView>(R.id.recyclerView) == null) return
        EventBus.getDefault().removeStickyEvent(event)
        selectedExit = event.exit
        setupRecyclerView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSetLocationEvent(event: StationHolder) {
        // Keeps at most one station starred. Example: A starred and an event for B leaves A false
        // and B true; if B is not in the route, nothing stays starred.
        fromToList.firstOrNull { it.isStarred == true }?.apply { isStarred = false }
        fromToList.firstOrNull { it.metroId == event.station.metroId }?.apply { isStarred = true }
        // This event is not sticky and is handled without a view check, so requireView throws if
        // it arrives while the dialog has no view.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Needs the view to exist, because setupRecyclerView calls requireView.
     */
    fun updateRoutes(fromToList: ArrayList<MetroModel>, exit: ExitModel?) {
        Log.e("RouteDialogFragment", "refreshFragment  $")
        this.fromToList = fromToList
        selectedExit = exit
        setupRecyclerView()
    }

    override fun onDetach() {
        super.onDetach()
        // Paired with the registration in onAttach, so events stop once the fragment leaves its
        // host.
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
