/*
 * Marks the row that holds the promo carousel in the list.
 */
package app.soundlist

object PromoItem : SoundListItem()
