/*
 * Holds a KotlinType with a fixed nullability flag, both read-only.
 */
package app.property

import types.KotlinType

class TypeWrapper(private val type: KotlinType, private val nullable: Boolean) {
    public fun isNullable()  = nullable
    public fun getType()  = type
}
