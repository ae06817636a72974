package com.pritelix.metrokievfree.utils

/**
 * Download progress of the schema pictures, in percent from 0 to 100.
 */
class SchemaProgressEvent constructor(val progress: Int)
