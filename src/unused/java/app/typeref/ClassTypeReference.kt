package app.typeref

import descriptors.ClassDescriptor
import types.SimpleType

/**
 * Type reference to a class, backed by its class descriptor.
 *
 * @param original reference this one stands for; when null, this reference itself is used.
 */
open class ClassTypeReference(classDescriptor: ClassDescriptor, original: ClassTypeReference?) : TypeReference, DescriptorHolder {
    private val classRef: ClassDescriptor = classDescriptor

    private val descriptor: ClassDescriptor = classDescriptor

     private val original: ClassTypeReference = original ?: this

    override fun getType(): SimpleType = descriptor.defaultType

    /**
     * Equality and hash use only the descriptor, so references with different originals still
     * compare equal.
     */
    override fun equals(other: Any?): Boolean = descriptor == (other as? ClassTypeReference)?.descriptor


    override fun hashCode(): Int = descriptor.hashCode()

    /**
     * Final so that subclasses always return the same descriptor that equality is based on.
     */
    final override fun getClassDescriptor(): ClassDescriptor = descriptor

    override fun toString() = "Class{" + getType() + "}"
}
