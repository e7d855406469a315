/*
 * Wraps an IllegalAccessException as the cause of a plain Exception.
 */
package app.errors

class ReflectionAccessException(cause: IllegalAccessException) : Exception(cause)
