package scheduler

/**
 * What a scheduled task runs under: its mode, and what follows each task.
 */
interface TaskContext {
    fun taskMode(): Int

    fun afterTask()
}
