/*
 * Wraps one non-null MetroModel station in a read-only holder.
 */
package com.pritelix.metrokievfree.utils

import com.pritelix.metrokievfree.model.MetroModel

class StationHolder constructor(val station: MetroModel)
