/*
 * Two trip directions, each with a display label: From and To.
 */
package com.pritelix.metrokievfree.utils

enum class Direction(val label: String) {
    FROM("From"), TO("To")
}
