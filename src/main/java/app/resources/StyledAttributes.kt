/*
 * Looks up an integer per styleable attribute index, plus recycle().
 */
package app.resources

import androidx.annotation.StyleableRes

interface StyledAttributes {

    fun getAttributeValue(@StyleableRes styleResId: Int): Int
    fun recycle()
}
