package app.concurrency

/**
 * A lock that is taken with lock() and given back with unlock().
 */
interface SimpleLock {
    /**
     * Each lock() must be matched by exactly one unlock(), even when the guarded code throws.
     */
    fun lock()

    fun unlock()
}
