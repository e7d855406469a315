/*
 * A TaskContext that reports the fixed task mode given at construction and does nothing after a
 * task.
 */
package scheduler

internal class TaskModeContext(private val taskMode: Int) : TaskContext {
    override fun taskMode(): Int = taskMode
    override fun afterTask() {}
}
