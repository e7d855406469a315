/*
 * A function descriptor with return type and parameters; hasDispatchReceiverParameter reports
 * whether dispatchReceiverParameter is non-null.
 */
package app.descriptors

interface FunctionDescriptor : Descriptor, Callable {
    val returnType: KotlinType

    val valueParameters: List<ValueParameterDescriptor>

    val dispatchReceiverParameter: ReceiverParameterDescriptor?

    val hasDispatchReceiverParameter: Boolean
        get() = dispatchReceiverParameter != null
}
