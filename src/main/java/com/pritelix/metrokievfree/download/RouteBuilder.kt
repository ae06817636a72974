/*
 * Turns one line's parallel resource arrays into MetroModel stations: index i in every array
 * describes station i. Pipe-separated fields are parsed into a map point, a click rectangle, two
 * time strings, an exit number and forward and backward departure times through TimesParser. The
 * builder never adds to routes itself. Its caller appends each result, so the next call continues
 * the id numbering.
 */
package com.pritelix.metrokievfree.download

import android.graphics.Point
import android.graphics.Rect
import com.pritelix.metrokievfree.model.MetroModel

internal class RouteBuilder(private val routes: ArrayList<MetroModel>) {

    fun buildRoutes(lineId: Int, icon: Int, names: Array<String>, coords: Array<String>,
                    clickBounds: Array<String>, times: Array<String>, exit: Array<String>,
                    forwardSchedule: Array<String>, backwardSchedule: Array<String>): ArrayList<MetroModel> {
        val builtRoutes = ArrayList<MetroModel>(names.size)
        // Global ids continue after the stations already in routes. The position inside the line
        // is i, from 0.
        var stationId = routes.size
        for (i in names.indices) {
            val coordSplit = coords[i].split("|").dropLastWhile { it.isEmpty() }.toTypedArray()
            val clickSplit = clickBounds[i].split("|").dropLastWhile { it.isEmpty() }.toTypedArray()
            val timeSplit = times[i].split("|").dropLastWhile { it.isEmpty() }.toTypedArray()
            val forwardSplit = forwardSchedule[i].split("|").dropLastWhile { it.isEmpty() }.toTypedArray()
            val backwardSplit = backwardSchedule[i].split("|").dropLastWhile { it.isEmpty() }.toTypedArray()
            // Rect takes left, top, right and bottom in that order, from the four click-bound
            // fields.
            builtRoutes.add(MetroModel(stationId, lineId, i, icon, names[i],
                    Point(coordSplit[0].toInt(), coordSplit[1].toInt()),
                    Rect(clickSplit[0].toInt(), clickSplit[1].toInt(),
                            clickSplit[2].toInt(), clickSplit[3].toInt()),
                    timeSplit[0], timeSplit[1], exit[i].toInt(),
                    TimesParser.parseTimes(forwardSplit), TimesParser.parseTimes(backwardSplit)))
            stationId++
        }
        return builtRoutes
    }
}
