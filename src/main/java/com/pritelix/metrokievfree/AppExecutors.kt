/*
 * Holds shared executors: a single thread that runs I/O work in order, a private pool of three
 * threads, and a main-thread executor that posts each runnable to a Handler on the main Looper.
 */
package com.pritelix.metrokievfree

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors {
    val ioExecutor: Executor = Executors.newSingleThreadExecutor()
    private val networkExecutor: Executor = Executors.newFixedThreadPool(3)
    val mainExecutor: Executor = MainThreadExecutor()

    private class MainThreadExecutor: Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())

        override fun execute(command: Runnable?) {
            mainThreadHandler.post(command)
        }
    }
}
