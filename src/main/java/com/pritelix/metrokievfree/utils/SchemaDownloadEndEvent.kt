package com.pritelix.metrokievfree.utils

/**
 * Posted once the schema download is over; success is false if any picture failed.
 */
class SchemaDownloadEndEvent constructor(val success: Boolean)
