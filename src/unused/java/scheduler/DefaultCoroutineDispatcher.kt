/*
 * A coroutine dispatcher that sends every dispatch to dispatcher.dispatchBlock as a Blocking task.
 * Yields go the same way, with tailDispatch set.
 */
package scheduler

import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

internal object DefaultCoroutineDispatcher : CoroutineDispatcher() {
    override fun limitedParallelism(parallelism: Int): CoroutineDispatcher {
        // Parallelism of zero or less throws IllegalArgumentException. Requests at or above
        // MAX_POOL_SIZE return this dispatcher unchanged, and smaller ones get the base class's
        // limited dispatcher.
        require(parallelism > 0)
        return if (parallelism >= MAX_POOL_SIZE) this else super.limitedParallelism(parallelism)
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) =
        dispatcher.dispatchBlock(block, TaskContexts.Blocking, tailDispatch = false)

    override fun dispatchYield(context: CoroutineContext, block: Runnable) =
        dispatcher.dispatchBlock(block, TaskContexts.Blocking, tailDispatch = true)
}
