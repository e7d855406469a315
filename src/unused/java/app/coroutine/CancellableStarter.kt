package app.coroutine

import coroutineinternal.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

/**
 * Starts coroutines so that they are resumed in a cancellable way.
 */
object CancellableStarter {
    // Resumes the continuation with the failure, then rethrows it.
    private fun resumeWithFailure(continuation: Continuation<*>, e: Throwable) {
        // Completion is resumed first so that it sees the failure, and the rethrow then also
        // passes it to the caller.
        continuation.resumeWith(Result.failure(e))
        throw e
    }

    /**
     * Creates the coroutine for [block] and resumes it in a cancellable way.
     * On failures, resumes [completion] with the error.
     */
     fun <R, T> startCoroutineCancellable(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>,
        onCancellation: ((cause: Throwable) -> Unit)? = null
    ): Unit = try {
        // Creation, interception and the first resume all sit inside the try, so a throw from any
        // of them is reported to completion.
        block.createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        resumeWithFailure(completion, e)
    }

    /**
     * Resumes [continuation] in a cancellable way.
     * On failures, resumes [completion] with the error.
     */
     fun startCoroutineCancellableAsync(
        continuation: Continuation<Unit>, completion: Continuation<*>
    ): Unit = try {
        continuation.intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithFailure(completion, e)
    }
}
