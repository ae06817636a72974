/*
 * Wraps a nullable FromToHistory reference in a read-only holder object.
 */
package com.pritelix.metrokievfree.utils

import com.pritelix.metrokievfree.db.FromToHistory

class DatabaseHolder constructor(val database: FromToHistory?)
