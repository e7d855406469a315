package app.concurrency

/**
 * A value worked out when it is first read; each read calls invoke().
 */
interface LazyValue<T> {
    /**
     * The first invoke() works the value out. Later calls return that same value.
     */
    fun invoke(): T
}
