package app.paywall.model

/** How the paywall is closed: the screen's top button, or the tray's "not now" text. */
enum class CloseButtonType {
    /**
     * PaywallConfig's closeDelaySeconds sets when this close control appears.
     */
    TOP_BUTTON,
    NOT_NOW,
}
