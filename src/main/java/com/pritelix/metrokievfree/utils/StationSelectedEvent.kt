/*
 * Posted on EventBus by LocationTracker when a connected cell matches a station.
 */
package com.pritelix.metrokievfree.utils

import com.pritelix.metrokievfree.model.MetroModel

class StationSelectedEvent constructor(val station: MetroModel)
