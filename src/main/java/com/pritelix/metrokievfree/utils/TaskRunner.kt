/*
 * Construction is the whole API: no result, handle or error comes back to the caller.
 */
package com.pritelix.metrokievfree.utils

import com.pritelix.metrokievfree.AppExecutors

/**
 * Runs the given block on AppExecutors.ioExecutor as soon as it is constructed.
 */
class TaskRunner(block: () -> Unit) {
    init {
        AppExecutors.ioExecutor.execute(block)
    }
}
