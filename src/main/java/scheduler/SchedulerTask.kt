/*
 * Base for scheduler tasks, holding a mutable submission time and task context; the no-argument
 * constructor uses time 0 and NonBlocking.
 */
package scheduler

abstract class SchedulerTask(
    @JvmField var submissionTime: Long,
    @JvmField var taskContext: TaskContext
) : Runnable {

    constructor() : this(0, TaskContexts.NonBlocking)

}
