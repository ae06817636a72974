package com.pritelix.metrokievfree.utils

/**
 * Posted when the From and To stations change places.
 */
class StationsSwappedEvent
