/*
 * Runs a suspend block directly on the caller's thread, without dispatching, and turns its outcome
 * into a completion. startCoroutineUndispatched reports every outcome through the completion
 * continuation. The two invoke functions instead complete a ScopeCoroutine and hand back either
 * COROUTINE_SUSPENDED or the unboxed result.
 */
package app.coroutine

import coroutineinternal.ScopeCoroutine
import coroutineinternal.restoreThreadContext
import coroutineinternal.updateThreadContext
import jobs.COMPLETING_WAITING_CHILDREN
import jobs.CompletedExceptionally
import jobs.CoroutineCancellationException
import jobs.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Runs coroutine blocks directly in the current thread, without dispatching.
 */
object CoroutineIntrinsics {
    fun <R, T>  startCoroutineUndispatched(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>
    ): Unit {

        val actualCompletion = probeCoroutineCreated(completion)
        val result = try {
            val context = completion.context
            // Installs the completion context's thread-local elements for the direct run, and the
            // finally restores them even when the block throws.
            val value = updateThreadContext(context, null)
            try {
                block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
            } finally {
                restoreThreadContext(context, value)
            }
        } catch (e: Throwable) {
            // An exception from the block goes to the completion as a failure and is not
            // propagated to the caller.
            actualCompletion.resumeWith(Result.failure(e))
            return
        }
        // A suspended block resumes the completion itself later, so only a value returned at once
        // is delivered here.
        if (result !== COROUTINE_SUSPENDED) {
            @Suppress("UNCHECKED_CAST")
            actualCompletion.resumeWith(Result.success(result as T))
        }
    }
    fun <T, R>  invokeUndispatched(
        coroutine: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
    ): Any? {
        val result =  try {
            block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = coroutine.makeCompletingOnce(result)
        // While children are still running the coroutine is not finished, so the caller also sees
        // a suspension.
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        // An exceptional final state is rethrown to the caller, so the exception does not come
        // back as a returned value.
        if (state is CompletedExceptionally) {
            throw state.cause
        }
        return unboxState(state)
    }
    fun <T, R>  invokeUndispatchedWithCancel(
        coroutine: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
    ): Any? {
        val result =  try {
            block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        val state = coroutine.makeCompletingOnce(result)
        if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
        if (state is CompletedExceptionally) {
            val cause = state.cause
            // A cancellation raised for this very coroutine is not rethrown; the block's own result is returned.
            if (cause !is CoroutineCancellationException || cause.coroutine !== coroutine) {
                throw cause
            }
            // For its own cancellation, an exception the block itself threw still wins and is
            // rethrown.
            if (result is CompletedExceptionally) {
                throw result.cause
            }
            return result
        }
        return unboxState(state)
    }
}
