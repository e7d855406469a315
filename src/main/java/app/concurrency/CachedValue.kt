package app.concurrency

/**
 * A value kept once worked out; each read calls invoke().
 */
interface CachedValue<T> {
    /**
     * Called on every read. By contract it returns the kept value rather than working out a new
     * one.
     */
    fun invoke(): T
}
