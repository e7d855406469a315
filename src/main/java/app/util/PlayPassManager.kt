/*
 * Reads and writes two stored Play Pass flags. Access counts as granted when either isPlayPass or
 * the forced isForcePlayPass flag is set, and the SDK debug menu toggles the forced flag.
 */
package app.util

object PlayPassManager {

    fun isPlayPassEnabled(): Boolean {
        return PreferenceStore.read(PreferenceStore.isForcePlayPass)
    }

    fun hasPlayPassAccess(): Boolean {
        return PreferenceStore.read(PreferenceStore.isPlayPass) || isPlayPassEnabled()
    }

    fun setPlayPassEnabled(enabled: Boolean) {
        PreferenceStore.write(PreferenceStore.isForcePlayPass, enabled)
    }

    fun setPlayPassOverride(enabled: Boolean) {
        PreferenceStore.write(PreferenceStore.isPlayPass, enabled)
    }
}
