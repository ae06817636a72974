/*
 * Wraps a single read-only Boolean flag, same shape as FlagHolder.
 */
package com.pritelix.metrokievfree.utils

class ToggleHolder constructor(val flag: Boolean)
