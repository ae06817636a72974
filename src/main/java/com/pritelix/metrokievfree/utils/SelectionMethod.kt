/*
 * Four ways of choosing a station, each with a short text label.
 */
package com.pritelix.metrokievfree.utils

enum class SelectionMethod(val label: String) {
    WHEEL("Wheel"), AUTO_COMPLETE("AutoComp"), MAP_CLICK("MapClick"), LIST_DIALOG("ListDialog")
}
