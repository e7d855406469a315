/*
 * Builds a debug dialog where a tester can choose which environment Trumpet uses and force the
 * notification badge, writing each choice straight to TrumpetPrefs. show builds the view through
 * createContentView, which first sets the radio group and checkbox from the environment Trumpet
 * currently resolves and the stored badge flag, and only then attaches listeners. The handlers
 * store preferences and reveal a change indicator. The two mapping functions translate between
 * radio button ids and Environment values in both directions.
 */
package trumpet2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioGroup
import com.torverel.mm_trumpet.R
import com.torverel.trumpet.model.Environment
import databinding.DebugMenuBinding
import trumpet.Trumpet

object DebugMenu {

    private fun createContentView(context: Context): View {
        val binding = DebugMenuBinding.inflate(LayoutInflater.from(context))

        // Environment selector
        binding.environmentGroup.check(idForEnvironment(Trumpet.getOrCreateInstance(context).resolveEnvironment()))
        // The listener is attached after the initial check, so setting the starting selection does
        // not store an override.
        binding.environmentGroup.setOnCheckedChangeListener { group, checkedId ->
            onEnvironmentSelected(binding, context, group, checkedId)
        }

        // Reset button
        binding.resetButton.setOnClickListener { onResetClicked(context, binding, it) }

        // Force badge checkbox
        binding.forceBadgeCheckBox.isChecked = TrumpetPrefs.getForceShowBadge(context)
        binding.forceBadgeCheckBox.setOnCheckedChangeListener { compoundButton, isChecked ->
            onForceBadgeToggled(context, binding, compoundButton, isChecked)
        }

        return binding.root
    }

    private fun onEnvironmentSelected(
        binding: DebugMenuBinding,
        context: Context,
        group: RadioGroup?,
        checkedId: Int
    ) {
        // An id of -1 means no button is checked, and in that case nothing is stored, but the
        // indicator below still appears.
        if (binding.environmentGroup.checkedRadioButtonId != -1) {
            val environment = environmentForId(binding.environmentGroup.checkedRadioButtonId)
            TrumpetPrefs.setEnforcedEnvironment(context, environment)
        }
        binding.changeIndicator.visibility = View.VISIBLE
    }

    /**
     * Clears the override, then checks the button for whatever resolveEnvironment returns once the
     * override is gone.
     */
    private fun onResetClicked(context: Context, binding: DebugMenuBinding, view: View?) {
        TrumpetPrefs.setEnforcedEnvironment(context, null)
        binding.environmentGroup.check(
            idForEnvironment(
                Trumpet.getOrCreateInstance(context).resolveEnvironment()
            )
        )
        // The check above runs the change listener, which stores the selection; the reset keeps
        // no override.
        TrumpetPrefs.setEnforcedEnvironment(context, null)
    }

    private fun onForceBadgeToggled(
        context: Context,
        binding: DebugMenuBinding,
        compoundButton: CompoundButton?,
        isChecked: Boolean
    ) {
        TrumpetPrefs.setForceShowBadge(context, isChecked)
        binding.changeIndicator.visibility = View.VISIBLE
    }

    /**
     * Any id other than the three buttons gives null, which setEnforcedEnvironment treats as
     * clearing the override.
     */
    private fun environmentForId(id: Int): Environment? {
        return when {
            id == R.id.productionRadioButton -> Environment.PRODUCTION
            id == R.id.stagingRadioButton -> Environment.STAGING
            id == R.id.testRadioButton -> Environment.TEST
            else -> null
        }
    }

    /**
     * The when has no else branch, so it must cover every Environment value; adding a value to
     * Environment requires a branch here.
     */
    private fun idForEnvironment(environment: Environment): Int {
        return when (environment) {
            Environment.PRODUCTION -> R.id.productionRadioButton
            Environment.STAGING -> R.id.stagingRadioButton
            Environment.TEST -> R.id.testRadioButton
        }
    }

    /**
     * The dialog needs a context that can show windows, which usually means an Activity.
     */
    fun show(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Trumpet Debug Menu")
            .setView(createContentView(context))
            .setNegativeButton("Close", ::onCloseClicked)
            .show()
    }

    /**
     * AlertDialog buttons dismiss the dialog on their own, so this handler needs no body.
     */
    private fun onCloseClicked(dialog: DialogInterface, which: Int) {

    }
}
