package com.pritelix.metrokievfree.dialog

import java.util.Date

/**
 * Station actions of the dialogs, handled by the host activity. Each int is a station id.
 */
interface HistoryActionListener {
    fun onRouteRemoved(stationId: Int)
    fun onScheduleRequested(stationId: Int)
    fun onSchemaRequested(stationId: Int)
    fun onFromSelected(stationId: Int)
    fun onToSelected(stationId: Int)
    fun onDateChanged(date: Date)
}
