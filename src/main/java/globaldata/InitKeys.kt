/*
 * Holds a fixed, ordered list of four string keys, exposed as keys.
 */
package globaldata

class InitKeys {
    val keys: List<String> = listOf(
        "asid",
        "lat",
        "tca",
        "tcs",
    )
}
