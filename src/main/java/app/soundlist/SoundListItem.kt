/*
 * Sealed base type for every kind of row in the sound list.
 */
package app.soundlist

sealed class SoundListItem
