/*
 * Checks that EmailValidator accepts a bare address and rejects null, blank input, an address
 * inside other text and one missing its domain.
 */
package ui

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class EmailValidatorTest {

    @Test
    fun acceptsOnlyAWholeAddress() {
        assertTrue(EmailValidator.isValidEmail("sleep@example.com"))
        assertFalse(EmailValidator.isValidEmail(null))
        assertFalse(EmailValidator.isValidEmail("   "))
        assertFalse(EmailValidator.isValidEmail("write to sleep@example.com"))
        assertFalse(EmailValidator.isValidEmail("sleep@"))
    }
}
