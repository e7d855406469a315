@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package reflect.bridge

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import org.jetbrains.kotlin.descriptors.ClassDescriptor
import org.jetbrains.kotlin.descriptors.ClassKind

/**
 * Returns the class to which this type is erased on the JVM.
 *
 * @throws KotlinReflectionInternalError if the type has no classifier
 * @see KClassifier.jvmErasure
 */
val KType.jvmErasure: KClass<*>
    get() = classifier?.jvmErasure ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")

/**
 * Returns the class to which this classifier is erased on the JVM.
 *
 * @throws KotlinReflectionInternalError if the classifier is neither a class nor a type parameter
 */
val KClassifier.jvmErasure: KClass<*>
    get() = when (this) {
        is KClass<*> -> this
        is KTypeParameter -> {
            // Example: for T : Comparable<T>, Number the result is Number; with only interface
            // bounds the first bound is used, with none Any. A bound that is itself a type
            // parameter is erased recursively.
            val upperBounds = upperBounds
            // Prefer the first bound that is a class, not an interface or an annotation class
            val firstClassBound = upperBounds.firstOrNull { bound ->
                val kt = (bound as KTypeImpl).type
                // Every bound must be a KTypeImpl for its descriptor to be read.
                val klass = kt.constructor.declarationDescriptor

                klass is ClassDescriptor && klass.kind != ClassKind.INTERFACE && klass.kind != ClassKind.ANNOTATION_CLASS
            }

            (firstClassBound ?: upperBounds.firstOrNull())?.jvmErasure ?: Any::class
        }
        else -> throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
    }
