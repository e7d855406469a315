/*
 * Marks the header row at the top of the sound list.
 */
package app.soundlist

object HeaderItem : SoundListItem()
