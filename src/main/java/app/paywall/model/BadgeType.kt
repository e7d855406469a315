package app.paywall.model

/** The badge on the tray's first option. */
enum class BadgeType {
    /**
     * Only the first option carries a badge. A null badge type in PaywallConfig means none.
     */
    DISCOUNT_PERCENTAGE,
    MOST_POPULAR,
}
