/*
 * Makes lock() wait in 50 ms tryLock rounds and runs checkCancelled after each failed round;
 * unlock() is inherited unchanged from DelegatingLock.
 */
package app.concurrency

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

class CancellableLock(
    lock: Lock,
    private val checkCancelled: Runnable,
    private val interruptedExceptionHandler: (InterruptedException) -> Unit
) : DelegatingLock(lock) {

    constructor(
        checkCancelled: Runnable,
        interruptedExceptionHandler: (InterruptedException) -> Unit
    ) : this(ReentrantLock(), checkCancelled, interruptedExceptionHandler)

    // Polls the lock so that cancellation is checked while waiting.
    override fun lock() {
        try {
            // Any exception other than InterruptedException thrown by checkCancelled propagates
            // out of this loop and ends the wait without taking the lock.
            while (!lock.tryLock(50L, TimeUnit.MILLISECONDS)) {
                checkCancelled.run()
            }
        } catch (e: InterruptedException) {
            interruptedExceptionHandler(e)
        }
    }
}
