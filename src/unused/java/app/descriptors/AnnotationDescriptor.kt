/*
 * Describes an annotation by classId and parameters; isExpect and isActual default to false.
 */
package app.descriptors

import app.names.ClassId

interface AnnotationDescriptor : Declaration {
    val visibility: ClassDescriptor

    val valueParameters: Collection<ReceiverParameterDescriptor>
    val classId: ClassId?

    val isExpect: Boolean
        get() = false

    val isActual: Boolean
        get() = false
}
