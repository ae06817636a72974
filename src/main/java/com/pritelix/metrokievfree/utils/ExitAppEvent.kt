package com.pritelix.metrokievfree.utils

/**
 * Posted when the user confirms leaving the app.
 */
class ExitAppEvent
