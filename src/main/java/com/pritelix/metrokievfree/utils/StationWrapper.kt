/*
 * Holds one MetroModel station, exposed as the read-only property station.
 */
package com.pritelix.metrokievfree.utils

import com.pritelix.metrokievfree.model.MetroModel

class StationWrapper(val station: MetroModel)
