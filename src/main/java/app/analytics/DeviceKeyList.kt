/*
 * Holds a fixed list containing the single key name asid.
 */
package app.analytics

class DeviceKeyList {

    val keys: List<String> = listOf("asid")
}
