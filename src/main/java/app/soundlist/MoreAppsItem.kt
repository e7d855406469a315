/*
 * Marks the row that leads to the more-apps screen.
 */
package app.soundlist

object MoreAppsItem : SoundListItem()
