/*
 * Declares a one-argument callable returning R, invoked with call syntax.
 */
package app.functions

interface Function1<P1, R> : Function<R> {

    operator fun invoke(p1: P1): R
}
