package app.paywall.model

/** The one period every option's price is converted to. */
enum class PriceBreakdown {
    /**
     * For example, with MONTHLY an annual price is shown as its per-month amount.
     */
    MONTHLY,
    WEEKLY,
    ANNUAL,
}
