/*
 * A fun interface for a no-argument supplier of R, so a lambda converts to it directly.
 */
package app.functions

fun interface Producer<R> : Function<R> {

    operator fun invoke(): R
}
