package app.descriptors

// Whether the function has the signature of equals(Object), hashCode() or toString().
private fun isObjectMethodSignature(functionDescriptor: FunctionDescriptor): Boolean {
    val name = functionDescriptor.name.asString()

    return when (name) {
        "equals" ->
            functionDescriptor.valueParameters.singleOrNull()?.type?.let { type ->
                val declarationDescriptor = if (type is SimpleType) type.declarationDescriptor else null
                // Only a single parameter whose class is java.lang.Object counts as equals(Object).
                if (declarationDescriptor is ClassDescriptor) {
                    declarationDescriptor.fqName?.asString() == "java.lang.Object"
                } else false
            } ?: false

        "hashCode", "toString" ->
            functionDescriptor.valueParameters.isEmpty()

        else -> false
    }
}

internal fun isOverridingObjectMethod(descriptor: Descriptor): Boolean {
    // Only functions declared in an interface qualify; the same signature declared elsewhere
    // returns false.
    return descriptor.containingDeclaration.isInterface && descriptor is FunctionDescriptor && isObjectMethodSignature(descriptor)
}
