/*
 * Lists four kinds, each typeName matching its constant's name.
 */
package app.ralrilia

enum class RalriLiaType(val typeName: String) {
    ONBOARDING("ONBOARDING"),
    IN_APP("IN_APP"),
    IN_APP_DIALOG("IN_APP_DIALOG"),
    PRE_DISCOUNT("PRE_DISCOUNT");
}
