/*
 * Writes the given ApiService into NewsListFragment's package-visible apiService field, which
 * loadNews uses.
 */
package com.pritelix.metrokievfree;

import com.pritelix.metrokievfree.download.ApiService;

public final class NewsListFragmentInjector {
    public static void injectApiService(NewsListFragment instance, ApiService apiService) {
        instance.apiService = apiService;
    }
}
