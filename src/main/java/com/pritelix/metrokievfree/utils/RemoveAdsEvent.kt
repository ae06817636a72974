package com.pritelix.metrokievfree.utils

/**
 * Posted when the user asks to remove the ads.
 */
class RemoveAdsEvent
