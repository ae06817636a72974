package com.pritelix.metrokievfree.utils

/**
 * Posted after the user picked another app language.
 */
class LanguageChangedEvent
