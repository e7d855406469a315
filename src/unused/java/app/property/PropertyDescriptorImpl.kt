/*
 * Builds a property descriptor from a getter and an optional setter. Modality, visibility and
 * source come from the getter, the name from the overridden property, and mutability from whether
 * a setter exists.
 */
package app.property

import annotations.Annotations
import descriptors.CallableMemberDescriptor
import descriptors.ClassDescriptor
import descriptors.FunctionDescriptor
import descriptors.PropertyDescriptor

class PropertyDescriptorImpl
(
    ownerDescriptor: ClassDescriptor,
    getterMethod: FunctionDescriptor,
    setterMethod: FunctionDescriptor?,
    overriddenProperty: PropertyDescriptor
) : PropertyDescriptorBase(
    ownerDescriptor,
    Annotations.EMPTY,
    getterMethod.modality,
    getterMethod.visibility,
    setterMethod != null,
    overriddenProperty.name,
    getterMethod.source,
    null,
    CallableMemberDescriptor.Kind.DECLARATION,
    false,
    null
)
