/*
 * Wraps a single read-only Boolean flag fixed at construction.
 */
package com.pritelix.metrokievfree.utils

class FlagHolder constructor(val flag: Boolean)
