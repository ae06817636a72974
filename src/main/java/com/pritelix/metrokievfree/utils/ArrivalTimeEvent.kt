package com.pritelix.metrokievfree.utils

/**
 * The arrival time setting, fixed at construction.
 */
class ArrivalTimeEvent constructor(val flag: Boolean)
