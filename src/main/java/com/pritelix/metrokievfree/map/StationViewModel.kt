/*
 * Exposes station, advert and route-history data from three repositories as LiveData and runs
 * history writes on the IO executor. Each LiveData is created on first access and then reused.
 */
package com.pritelix.metrokievfree.map

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.pritelix.metrokievfree.AppExecutors
import com.pritelix.metrokievfree.db.FromToHistory
import com.pritelix.metrokievfree.download.AdvsRepository
import com.pritelix.metrokievfree.download.HistoryRepository
import com.pritelix.metrokievfree.download.MetroRepository
import com.pritelix.metrokievfree.model.ActionEntry
import com.pritelix.metrokievfree.model.MetroModel

class StationViewModel(private val stationsRepository: MetroRepository, private val advsRepository: AdvsRepository, private val fromToHistoryRepository: HistoryRepository) : ViewModel() {

    val stations: LiveData<List<MetroModel>> by lazy {
        stationsRepository.getRoutes()
    }

    val advs: LiveData<List<ActionEntry>> by lazy {
        advsRepository.advs
    }

    val histories: LiveData<List<FromToHistory>> by lazy {
        // switchMap asks getHistory for a new source each time stations emits and drops the
        // previous one, so no history arrives before stations has a value.
        Transformations.switchMap(stations) { fromToHistoryRepository.getHistory() }
    }

    fun addHistory(fromStation: MetroModel, toStation: MetroModel) {
        // Only the two metroIds are stored. The insert runs on ioExecutor, and this method returns
        // immediately.
        AppExecutors.ioExecutor.execute {
            fromToHistoryRepository.insertHistory(FromToHistory(fromStation.metroId, toStation.metroId))
        }
    }

    fun clearHistory() {
        AppExecutors.ioExecutor.execute {
            fromToHistoryRepository.clearHistory()
        }
    }
}
