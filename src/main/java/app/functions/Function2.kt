/*
 * Declares a two-argument callable returning R, invoked with call syntax.
 */
package app.functions

interface Function2<P1, P2, R> : Function<R> {

    operator fun invoke(p1: P1, p2: P2): R
}
