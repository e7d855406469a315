/*
 * Lets LazyValue and CachedValue back `by` properties, each read calling invoke().
 */
package app.concurrency

import kotlin.reflect.KProperty

operator fun <T> LazyValue<out T>.getValue(thisRef: Any?, p: KProperty<*>): T = invoke()

operator fun <T> CachedValue<out T>.getValue(thisRef: Any?, p: KProperty<*>): T = invoke()
