package com.pritelix.metrokievfree.utils

/**
 * Posted after the user picked another dark theme mode.
 */
class DarkThemeChangedEvent
