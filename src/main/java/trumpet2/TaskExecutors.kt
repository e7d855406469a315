/*
 * Keeps two shared executors: a fixed pool of 30 background threads and a main-thread executor.
 */
package trumpet2

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object TaskExecutors {
    private val backgroundPool: Executor
    private val mainThreadExecutor: Executor

    init {
        backgroundPool = Executors.newFixedThreadPool(30)
        mainThreadExecutor = MainThreadExecutor()
    }

    val backgroundExecutor: Executor
        get() = backgroundPool

    val mainExecutor: Executor
        get() = mainThreadExecutor
}
