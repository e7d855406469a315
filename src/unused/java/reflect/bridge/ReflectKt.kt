@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package reflect.bridge

import kotlin.reflect.KFunction
import kotlin.reflect.jvm.internal.EmptyContainerForLocal
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.deserializeToDescriptor
import org.jetbrains.kotlin.metadata.deserialization.TypeTable
import org.jetbrains.kotlin.metadata.jvm.deserialization.JvmMetadataVersion
import org.jetbrains.kotlin.metadata.jvm.deserialization.JvmProtoBufUtil
import org.jetbrains.kotlin.serialization.deserialization.MemberDeserializer

/**
 * Returns a [KFunction] instance corresponding to the given Kotlin lambda, or `null` if the given
 * object carries no Kotlin function metadata or it's not possible to reflect on it at runtime.
 */
fun <R> Function<R>.reflect(): KFunction<R>? {
    // Only classes with @Metadata and non-empty d1 data can be reflected; others yield null.
    val annotation = this::class.java.getAnnotation(Metadata::class.java) ?: return null
    val data = annotation.d1.takeUnless { it.isEmpty() } ?: return null
    // d1 holds the serialized function and d2 the strings its name resolver looks names up in.
    val (nameResolver, proto) = JvmProtoBufUtil.readFunctionDataFrom(data, annotation.d2)
    // Flag 8 of the extra metadata int is handed to the metadata version
    val metadataVersion = JvmMetadataVersion(annotation.mv, (annotation.xi and 8) != 0)

    // Null when the proto cannot be turned into a descriptor.
    val descriptor = deserializeToDescriptor(
        this::class.java,
        proto,
        nameResolver,
        TypeTable(proto.typeTable),
        metadataVersion,
        MemberDeserializer::loadFunction
    ) ?: return null

    // The result is owned by EmptyContainerForLocal, not the lambda's class; R is not checked.
    @Suppress("UNCHECKED_CAST")
    return KFunctionImpl(EmptyContainerForLocal, descriptor) as KFunction<R>
}
