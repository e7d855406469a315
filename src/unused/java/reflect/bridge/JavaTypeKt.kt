@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package reflect.bridge

import java.lang.reflect.Type
import kotlin.reflect.KType
import kotlin.reflect.javaType as computeJavaType
import kotlin.reflect.jvm.internal.KTypeImpl

/**
 * Returns the [java.lang.reflect.Type] instance representing this type in the reflection API.
 *
 * If the reflection type has none, one is computed from the type itself.
 */
@OptIn(ExperimentalStdlibApi::class)
val KType.javaType: Type
    get() {
        // Only KTypeImpl instances pass this cast; when their stored Java type is null, the stdlib
        // computes one from the KType.
        val jt = (this as KTypeImpl).javaType
        if (jt != null) return jt
        return this.computeJavaType
    }
