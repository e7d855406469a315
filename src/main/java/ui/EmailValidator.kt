/*
 * Accepts text only when it is non-null, not blank, and fully matches the AndroidX email address
 * pattern.
 */
package ui

import androidx.core.util.PatternsCompat

object EmailValidator {

    fun isValidEmail(email: CharSequence?): Boolean {
        return !email.isNullOrBlank() && PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()
    }
}
