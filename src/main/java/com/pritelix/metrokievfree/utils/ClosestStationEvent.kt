package com.pritelix.metrokievfree.utils

/**
 * The closest station found for the user, by title and metroId.
 */
class ClosestStationEvent constructor(val title: String, val metroId: Int)
