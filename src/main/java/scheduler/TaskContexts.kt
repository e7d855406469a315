package scheduler

/**
 * The shared task contexts.
 */
internal object TaskContexts {
    /**
     * For tasks that do not block their thread (mode 0).
     */
    @JvmField
    val NonBlocking: TaskContext = TaskModeContext(0)
}
