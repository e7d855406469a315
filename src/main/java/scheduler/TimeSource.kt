/*
 * An abstract clock; subclasses supply the current time in nanoseconds.
 */
package scheduler

abstract class TimeSource {
    abstract fun currentNanos(): Long
}
