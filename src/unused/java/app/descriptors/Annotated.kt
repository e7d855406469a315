/*
 * Returns the first annotation whose classId maps to fqName, or null.
 */
package app.descriptors

import app.names.FqName

interface Annotated : Annotations {

    fun findAnnotation(fqName: FqName): AnnotationDescriptor? {
        return annotations.firstOrNull { it.classId?.asSingleFqName() == fqName }
    }
}
