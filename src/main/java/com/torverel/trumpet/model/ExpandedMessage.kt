/*
 * Holds an expanded message's content: only the message text is required, and every other field
 * may be null.
 */
package com.torverel.trumpet.model

data class ExpandedMessage(
    val message:            ExpandedMessageText,
    val ctaButton:          CTAButton?,
    val title:              Text?,
    val subtitle:           Text?,
    val icon:               Image?,
    val backgroundImage:    Image?,
    val footerAdUrl:        String?
)
