package com.pritelix.metrokievfree.utils

/**
 * Posted when the schema pictures start downloading.
 */
class SchemaStartEvent
