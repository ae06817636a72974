/*
 * Stores the given BillingManager in SchemaActivity's package-visible billingManager field.
 */
package com.pritelix.metrokievfree;

import com.pritelix.metrokievfree.utils.BillingManager;

public final class SchemaActivityInjector {
    public static void injectState(SchemaActivity instance, BillingManager state) {
        instance.billingManager = state;
    }
}
