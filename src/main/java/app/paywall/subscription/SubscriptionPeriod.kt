/*
 * The three renewal periods that BasePeriodResolver can report for a base plan.
 */
package app.paywall.subscription

enum class SubscriptionPeriod {
    ANNUAL,
    MONTHLY,
    WEEKLY,
}
