/*
 * Shows the saved from/to route history in a dialog with a button that clears it. onAttach injects
 * the view-model factory first, and onCreateDialog then builds the StationViewModel and observes
 * two LiveData streams. The stations stream only fills a field. Each history emission stores the
 * list, configures the RecyclerView and, if stations are already known, attaches a new
 * HistoryAdapter built from both lists. The clear button, wired in onViewCreated, only asks the
 * view model to clear; the list on screen changes only when the histories observer fires again.
 */
package com.pritelix.metrokievfree.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.db.FromToHistory
import com.pritelix.metrokievfree.di.AppComponentHolder
import com.pritelix.metrokievfree.di.ContextHelper
import com.pritelix.metrokievfree.di.ViewModelFactory
import com.pritelix.metrokievfree.map.StationViewModel
import com.pritelix.metrokievfree.model.MetroModel
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.HistoryAdapter
import javax.inject.Inject

class HistoryDialog : BaseDialog() {
    /**
     * Set by the component built in onAttach, so it is ready before onCreateDialog reads it.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: StationViewModel

    private lateinit var histories: List<FromToHistory>

    /**
     * Null until the stations LiveData first delivers; until then the histories observer attaches
     * no adapter.
     */
    private var stations: List<MetroModel>? = null

    override fun onStart() {
        super.onStart()

        activity?.let { Analytics.trackScreen(it, "HistoryDialog") }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Scoped to this dialog fragment, so the view model lives only as long as the dialog does.
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(StationViewModel::class.java)
        viewModel.stations.observe(this, object : Observer<List<MetroModel>> {
            override fun onChanged(stations: List<MetroModel>?) {
                this@HistoryDialog.stations = stations
            }
        })

        // Each emission resets the layout manager and replaces the adapter with one over the full
        // new list.
        viewModel.histories.observe(this, object : Observer<List<FromToHistory>> {
            override fun onChanged(histories: List<FromToHistory>) {
                this@HistoryDialog.histories = histories

                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.recyclerView)
                    .layoutManager = LinearLayoutManager(context)

                // The adapter needs the stations as well, so it is set only once they are loaded
                stations?.apply {
                    requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .adapter = HistoryAdapter(histories, this)
                }

            }


        })



        return super.createDialog(R.layout.history_list_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.clearButton).setOnClickListener {
            viewModel.clearHistory()

        }

    }

    /**
     * Injection runs before super.onAttach so the factory is set in time; the !! calls throw a
     * NullPointerException if no activity is attached.
     */
    override fun onAttach(context: Context) {
        AppComponentHolder.builder()
            .application(activity?.application!!)
            .contextHelper(ContextHelper(activity!!))
            .build().inject(this)
        super.onAttach(context)
    }


}
