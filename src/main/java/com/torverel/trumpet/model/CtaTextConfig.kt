/*
 * Holds seven CTA label strings, one for each combination its fields name, plus a Boolean flag;
 * nothing here chooses between them.
 */
package com.torverel.trumpet.model

data class CtaTextConfig(
    val appInAppEvergreenFreeUser:      String,
    val appInAppEvergreenSubscriber:    String,
    val appInAppPromotionFreeUser:      String,
    val crossPromoEvergreenFreeUser:    String,
    val crossPromoEvergreenSubscriber:  String,
    val crossPromoPromotionFreeUser:    String,
    val crossPromoPromotionSubscriber:  String,
    val googlePlayButtonCta:            Boolean
)
