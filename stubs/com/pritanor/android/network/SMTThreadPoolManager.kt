// Stand-in for the host SDK's worker threads (not served by any registry).
package com.pritanor.android.network

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SMTThreadPoolManager {
    private val executor: ExecutorService = Executors.newFixedThreadPool(4)

    fun getInstance(): ExecutorService = executor
}
