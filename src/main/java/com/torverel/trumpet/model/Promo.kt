/*
 * Describes one promotion. Its id, template, content type, background image, title and expanded
 * message are non-null; the other properties may be null.
 */
package com.torverel.trumpet.model

data class Promo(
    val id: String,
    val filters: Filters?,
    val templateId: Template,
    val contentType: ContentType,
    val targetAppAndroid: TargetApp?,
    val backgroundImage: Image,
    val title: Text,
    val subtitle: Text?,
    val icon: Image?,
    val ctaButton: CTAButton?,
    val expanded: ExpandedMessage,
    val androidAction: CTAAction?,
)
