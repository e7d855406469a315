package billing

/**
 * The store's purchase, under the name the paywall screen uses.
 */
typealias Purchase = com.android.billingclient.api.Purchase
