/*
 * An ExecutorCoroutineDispatcher backed by one CoroutineScheduler, built from the constructor's
 * pool sizes, idle keep-alive and name. The executor, all three dispatch methods and close all go
 * to that scheduler. dispatchBlock passes a caller-chosen task context and tail flag, while
 * dispatch and dispatchYield rely on the scheduler's defaults, with dispatchYield setting
 * tailDispatch to true.
 */
package scheduler

import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher

open class SchedulerDispatcher(
    private val corePoolSize: Int,
    private val maxPoolSize: Int,
    private val idleWorkerKeepAliveNs: Long,
    private val schedulerName: String
) : ExecutorCoroutineDispatcher() {

    /**
     * Created once when the dispatcher is constructed; executor returns this same instance.
     */
    private var scheduler: CoroutineScheduler = createScheduler()

    override val executor: Executor
        get() = scheduler

    private fun createScheduler(): CoroutineScheduler =
        CoroutineScheduler(corePoolSize, maxPoolSize, idleWorkerKeepAliveNs, schedulerName)

    fun dispatchBlock(block: Runnable, taskContext: TaskContext, tailDispatch: Boolean) =
        scheduler.dispatch(block, taskContext, tailDispatch)

    override fun dispatch(context: CoroutineContext, block: Runnable) =
        scheduler.dispatch(block)

    override fun dispatchYield(context: CoroutineContext, block: Runnable) =
        scheduler.dispatch(block, tailDispatch = true)

    override fun close() = scheduler.close()
}
