package com.pritelix.metrokievfree.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs the given block on a background thread as soon as it is constructed. Blocks run one at a
 * time in the order they were given.
 */
class TaskRunner(block: () -> Unit) {
    init {
        executor.execute(block)
    }

    companion object {
        private val executor: Executor = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "TaskRunner").apply { isDaemon = true }
        }
    }
}
