/*
 * Lets the user pick a timer duration in minutes and seconds, then start or cancel the shared
 * timer in ModulesManager. show adds the fragment with its listener; onViewCreated binds the
 * layout, then sets fonts, restores the last saved duration and wires the buttons. Both Start
 * outcomes log an event, notify the listener and dismiss; Cancel only dismisses.
 */
package app.timer

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import app.binding.FragmentTimerDialogBinding
import analytics.AnalyticsEvent
import app.sound.AdsManager
import app.util.ErrorReporter
import app.util.PreferenceStore
import app.util.ViewUtils
import com.shawnlin.numberpicker.NumberPicker
import net.syvovel.meditationsounds.R
import net.syvovel.relaxsounds.modules.ModulesManager

class TimerDialogFragment : DialogFragment(R.layout.fragment_timer_dialog) {

    /**
     * Null until onViewCreated, so every access goes through safe calls.
     */
    private var binding: FragmentTimerDialogBinding? = null

    /**
     * Set only by show; a fragment recreated by the system starts with it null.
     */
    private var listener: TimerFinishedListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentTimerDialogBinding.bind(view)
        applyFonts()
        setupTimePicker()
        setupButtons()
    }

    private fun applyFonts() {
        binding?.titleText.also(ViewUtils::applyDefaultFont)
        binding?.descriptionText.also(ViewUtils::applyDefaultFont)
        binding?.minutesLabel.also(ViewUtils::applyDefaultFont)
        binding?.secondsLabel.also(ViewUtils::applyDefaultFont)
        binding?.startButton.also(ViewUtils::applyDefaultFont)
        binding?.cancelButton.also(ViewUtils::applyDefaultFont)

        val font = ViewUtils.loadTypeface(requireContext(), ViewUtils.FontFace.LATO_BOLD)
        binding?.minutesPicker?.setTypeface(font)
        binding?.secondsPicker?.setTypeface(font)
    }

    private fun setupTimePicker() {
        // The value read back is the total seconds that scheduleTimer saved.
        val savedTime = PreferenceStore.read(PreferenceStore.customTimerLastSelectedSeconds)
        // For example, 125 saved seconds shows 2 minutes and 5 seconds.
        binding?.minutesPicker?.value = savedTime / 60
        binding?.secondsPicker?.value = savedTime % 60
        binding?.minutesPicker?.setFormatter(NumberPicker.Formatter { formatTwoDigits(it) })
        binding?.secondsPicker?.setFormatter(NumberPicker.Formatter { formatTwoDigits(it) })
    }

    private fun formatTwoDigits(value: Int): String {
        // So 5 shows as 05 while 12 stays 12.
        return if (value < 10) "0$value" else value.toString()
    }

    private fun setupButtons() {
        binding?.cancelButton?.setOnClickListener { onCancelClick() }
        binding?.startButton?.setOnClickListener { onStartClick() }
    }

    private fun onCancelClick() {
        dismissAllowingStateLoss()
    }

    private fun onStartClick() {
        // A null binding counts as off and takes the cancel path.
        val isTimerEnabled = binding?.timerSwitch?.isChecked == true
        if (isTimerEnabled) {
            // Missing pickers count as 0; 3 minutes and 30 seconds give 210.
            val totalSeconds = (binding?.minutesPicker?.value ?: 0) * 60 +
                (binding?.secondsPicker?.value ?: 0)

            // With ads, nothing is saved, started or dismissed until AdsManager runs the callback.
            if (AdsManager.shouldShowAds()) {
                AdsManager.notifyTimerSet { scheduleTimer(totalSeconds) }
            } else {
                scheduleTimer(totalSeconds)
            }

        } else {
            ModulesManager.getInstance().timer.cancel()
            ErrorReporter.logEventType(AnalyticsEvent.TIMER_CANCELLED)
            listener?.onFinished()
            dismissAllowingStateLoss()
        }
    }

    /**
     * May run later from the ads callback; dismissAllowingStateLoss avoids an exception if the
     * activity state is already saved.
     */
    private fun scheduleTimer(totalSeconds: Int) {
        PreferenceStore.write(
            PreferenceStore.customTimerLastSelectedSeconds,
            totalSeconds
        )
        ModulesManager.getInstance().timer.start(totalSeconds)
        ErrorReporter.logEventType(AnalyticsEvent.TIMER_SELECTED)
        listener?.onFinished()
        dismissAllowingStateLoss()
    }

    interface TimerFinishedListener {
        fun onFinished()
    }

    companion object {

        @JvmStatic
        fun show(activity: AppCompatActivity, listener: TimerFinishedListener?) {
            TimerDialogFragment().also { fragment ->
                fragment.listener = listener
                // commitAllowingStateLoss lets the add go through after state was saved, though it
                // may then be lost on restore.
                activity.supportFragmentManager
                    .beginTransaction()
                    .add(fragment, "timer")
                    .commitAllowingStateLoss()
            }
        }
    }
}
