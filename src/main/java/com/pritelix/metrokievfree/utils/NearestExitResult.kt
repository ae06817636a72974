/*
 * Carries the nearest exit, its station, the distance in meters and the under-1000 m flag.
 */
package com.pritelix.metrokievfree.utils

import com.pritelix.metrokievfree.model.ExitModel
import com.pritelix.metrokievfree.model.MetroModel

class NearestExitResult constructor(val station: MetroModel, val exit: ExitModel, val distance: Float, val isWithinRange: Boolean)
