/*
 * A type that carries annotations, gaining findAnnotation from Annotated.
 */
package app.descriptors

interface KotlinType : Annotated
