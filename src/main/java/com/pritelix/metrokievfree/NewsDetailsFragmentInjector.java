/*
 * Writes the given ApiService into NewsDetailsFragment's package-visible apiService field, which
 * loadNews uses.
 */
package com.pritelix.metrokievfree;

import com.pritelix.metrokievfree.download.ApiService;

public final class NewsDetailsFragmentInjector {
    public static void injectApiService(NewsDetailsFragment instance, ApiService apiService) {
        instance.apiService = apiService;
    }
}
