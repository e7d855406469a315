/*
 * Wraps a Runnable as a SchedulerTask. run calls the block and then the task context's afterTask
 * inside finally, so afterTask runs even when the block throws.
 */
package scheduler

class RunnableTask(
    @JvmField val block: Runnable,
    submissionTime: Long,
    taskContext: TaskContext
) : SchedulerTask(submissionTime, taskContext) {

    override fun run() {
        try {
            block.run()
        } finally {
            taskContext.afterTask()
        }
    }

    override fun toString(): String =
        "Task[${block::class.java.simpleName}@${Integer.toHexString(block.hashCode())}, $submissionTime, $taskContext]"
}
