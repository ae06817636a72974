/*
 * Holds a read-only pair of from and to strings.
 */
package com.pritelix.metrokievfree.utils

class RoutePair(val from: String, val to: String)
