/*
 * Styles text regions enclosed by marker tokens and finds the Activity behind a Context.
 */
package ui.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle

fun CharSequence.applySpans(tokens: Array<String>, styles: Array<Array<CharacterStyle>>): CharSequence {
    val spannableString = SpannableStringBuilder(this)
    for (t in tokens.indices) {
        val token = tokens[t]
        // styles[t] belongs to tokens[t]. Example: "a *b* c" with "*" gives l=3 and r=4, so "b" is
        // styled and both markers are removed, leaving "a b c".
        var l = spannableString.indexOf(token) + token.length
        var r = spannableString.indexOf(token, startIndex = l)
        while (l > -1 && r > -1) {
            // Each pair gets its own wrapper of the style, as one span object marks one range.
            for (span in styles[t]) {
                spannableString.setSpan(CharacterStyle.wrap(span), l, r, 0)
            }
            // The closing marker is deleted first so that l still points at the region's start.
            spannableString.delete(r, r + token.length)
            spannableString.delete(l - token.length, l)
            l = spannableString.indexOf(token) + token.length
            r = spannableString.indexOf(token, startIndex = l)
        }
    }
    return spannableString
}

fun Context.findActivity(): Activity? {
    var ctx: Context? = this
    // Unwraps ContextWrapper layers down to an Activity, giving null if the chain ends on any
    // other Context.
    while (ctx !is Activity && ctx is ContextWrapper) {
        ctx = ctx.baseContext
    }
    return ctx as? Activity
}
