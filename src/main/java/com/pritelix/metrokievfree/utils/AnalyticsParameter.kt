/*
 * Enumerates analytics parameter keys; each constant's value holds its own name in lowercase,
 * giving the string form of that key.
 */
package com.pritelix.metrokievfree.utils

enum class AnalyticsParameter constructor(val value: String) {
    SELECT_METHOD("select_method"),
    FROM_TO("from_to"),
    STATION_ID("station_id"),

    BUTTON_NAME("button_name"),
    BUTTON_ACTION("button_action"),

    ADV_NAME("adv_name"),
    ADV_POSITION("adv_position"),

    CONNECTION_TYPE("connection_type"),
    EXIT_ID("exit_id"),

    INVALID("invalid"),
    PURCH_ID("purch_id"),
    ORDER_ID("order_id")
}
