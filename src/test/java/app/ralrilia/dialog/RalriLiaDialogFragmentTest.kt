package app.ralrilia.dialog

import android.graphics.Color
import android.os.Bundle
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.analytics.Tracker
import app.ralrilia.RalriLiaConfig
import app.ralrilia.RalriLiaType
import com.torverel.trumpet.model.App
import io.torverel.email.collection.R
import manager.EmailCollectionManager
import net.syvovel.relaxsounds.idle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ui.common.DialogShower
import ui.common.RalriLiaPrefs
import ui.common.applySpans

@RunWith(RobolectricTestRunner::class)
class RalriLiaDialogFragmentTest {

    private val events = mutableListOf<String>()
    private val listener = object : EmailCollectionManager.RalriLiaListener {
        override fun onClosed() { events += "closed" }
        override fun onEmailSubmitted(email: String, optIn: Boolean, isPreDiscount: Boolean) {
            events += "submitted $email optIn=$optIn preDiscount=$isPreDiscount"
        }
    }
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Before
    fun setUp() {
        EmailCollectionManager.getInstance().initialize(object : Tracker {
            override fun logEvent(event: String, params: Bundle) { events += event }
            override fun recordError(errorMessage: String) {}
        }, App("Relax Sounds", "net.syvovel.meditationsounds", false, "US", "en"))
        EmailCollectionManager.getInstance().register(listener)
    }

    @After
    fun tearDown() = EmailCollectionManager.getInstance().unregister(listener)

    private fun showInApp(style: RalriLiaConfig.RalriLiaStyle = RalriLiaConfig.RalriLiaStyle()): View {
        val content = RalriLiaConfig.RalriLiaContent("https://terms.example", "https://privacy.example", false)
        DialogShower.showDialog(activity, RalriLiaDialogFragment.forInApp(RalriLiaConfig(style, content)), TAG)
        idle()
        return (activity.supportFragmentManager.findFragmentByTag(TAG) as DialogFragment).requireView()
    }

    @Test
    fun refusesAnInvalidAddressAndHandsAValidOneWithTheOptIn() {
        val view = showInApp(RalriLiaConfig.RalriLiaStyle(submitButtonEnabledTextColor = Color.GREEN, submitButtonDisabledTextColor = Color.GRAY))
        val email = view.requireViewById<EditText>(R.id.email_edit_text)
        val error = view.requireViewById<TextView>(R.id.email_error_text)
        val submit = view.requireViewById<TextView>(R.id.submit_button)

        email.setText("sleepy@")
        view.requireViewById<View>(R.id.submit_button).performClick()
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Please enter a valid email address", error.text.toString())
        assertFalse(RalriLiaPrefs.isEmailSubmitted(activity))
        assertEquals(Color.GRAY, submit.currentTextColor)

        // A valid address turns the button's text to the style's enabled colour.
        email.setText("sleepy@example.com")
        assertEquals(Color.GREEN, submit.currentTextColor)
        view.requireViewById<CheckBox>(R.id.opt_in_checkbox).isChecked = true
        view.requireViewById<View>(R.id.submit_button).performClick()
        idle()
        assertEquals(View.GONE, error.visibility)
        assertTrue(RalriLiaPrefs.isEmailSubmitted(activity))
        assertEquals(
            listOf("email_collection_in_app_impression", "email_collection_in_app_submit",
                "submitted sleepy@example.com optIn=true preDiscount=false", "closed"),
            events
        )
        assertNull(activity.supportFragmentManager.findFragmentByTag(TAG))
    }

    @Test
    fun eachPairOfATokenIsStyled() {
        val text = "a *b* c *d*".applySpans(arrayOf("*"), arrayOf(arrayOf<CharacterStyle>(UnderlineSpan()))) as Spanned
        assertEquals("a b c d", text.toString())
        val styled = text.getSpans(0, text.length, CharacterStyle::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
        assertEquals(listOf("b", "d"), styled.sorted())
    }

    @Test
    fun dontShowAgainIsRememberedForItsTypeAndCloses() {
        showInApp().requireViewById<View>(R.id.dont_show_again_button).performClick()
        idle()
        assertTrue(RalriLiaPrefs.isDoNotShowAgain(activity, RalriLiaType.IN_APP))
        assertFalse(RalriLiaPrefs.isDoNotShowAgain(activity, RalriLiaType.ONBOARDING))
        assertEquals(listOf("email_collection_in_app_impression", "email_collection_in_app_dont_show_again", "closed"), events)
        assertNull(activity.supportFragmentManager.findFragmentByTag(TAG))
    }

    private companion object {
        const val TAG = "email_collection"
    }
}
