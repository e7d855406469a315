/*
 * Shows a dialog for turning the gong on or off, choosing one of three sounds (gong, bell, bowl)
 * and picking a delay from a fixed list. When the view is created, it reads the current values
 * from the ModulesManager gong settings, and it writes them back only when Confirm is pressed. The
 * chosen sound is held in selectedSound, and each click updates the highlights from it. The bowl
 * can be picked only while BowlUnlock reports it unlocked; otherwise a premium prompt is shown
 * through the host activity.
 */
package app.pribevio

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import android.os.Bundle
import app.binding.TimerSettingsBinding
import sound.GongPickerHost
import sound.GongSound
import premium.BowlUnlock
import util.PremiumPrompt
import app.util.ViewUtils
import net.syvovel.meditationsounds.R
import net.syvovel.relaxsounds.modules.ModulesManager

class PickGongSoundDialog : DialogFragment(R.layout.fragment_pick_gong_sound) {

    private var binding: TimerSettingsBinding? = null
    /**
     * This starts from the stored sound and is replaced again by loadSettings once the view
     * exists.
     */
    private var selectedSound: GongSound? = GongSound.fromId(ModulesManager.getInstance().gong.gongResourceId)

    companion object {
        // These are in seconds, and each index is also the spinner position, so the labels, the
        // saved selection and the stored delay all depend on this order.
        private val durationsSeconds = intArrayOf(
            15, 30, 60, 120, 180, 300, 600
        )

        @JvmStatic
        fun show(activity: AppCompatActivity) {
            showIn(activity)
        }

        fun showIn(activity: AppCompatActivity) {
            activity.supportFragmentManager.beginTransaction()
                .add(PickGongSoundDialog(), "pick_gong")
                .commitAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The layout is set here because the dialog window exists by onStart, which makes it full
        // width and as tall as its content.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = TimerSettingsBinding.bind(view)

        // Style views
        ViewUtils.style(binding!!.title)
        ViewUtils.style(binding!!.textInfo)
        ViewUtils.style(binding!!.textGong)
        ViewUtils.style(binding!!.textBell)
        ViewUtils.style(binding!!.textBowl)
        ViewUtils.style(binding!!.textTimerEnds)
        ViewUtils.style(binding!!.buttonConfirm)
        ViewUtils.style(binding!!.buttonClose)

        // loadSettings comes last because it selects a spinner position and highlights views,
        // which need the adapter and views set up first.
        setupSoundChoices()
        setupDurationSpinner()
        setupButtons()
        loadSettings()
    }

    private fun setupDurationSpinner() {
        // For example, 15 becomes the x_seconds string with 15, and 120 becomes the minutes plural
        // with 2.
        val labels = durationsSeconds.map { seconds ->
            if (seconds >= 60) {
                val minutes = seconds / 60
                resources.getQuantityString(R.plurals.minutes, minutes, minutes)
            } else {
                getString(R.string.x_seconds, seconds)
            }
        }

        binding?.spinnerSeconds?.let { spinner ->
            val adapter = ArrayAdapter(requireContext(), R.layout.spinner_gong, labels)
            adapter.setDropDownViewResource(R.layout.spinner_gong)
            spinner.adapter = adapter
        }
    }

    private fun setupSoundChoices() {
        // Wire clicks
        binding?.imageGong?.setOnClickListener { selectGong(it) }
        binding?.imageBell?.setOnClickListener { selectBell(it) }
        binding?.imageBowl?.setOnClickListener { selectBowl(it) }

        // Bowl lock visibility
        binding?.imageBowlLock?.visibility =
            if (BowlUnlock.isBowlUnlocked()) View.GONE else View.VISIBLE
    }

    private fun selectGong(v: View) {
        selectedSound = GongSound.GONG
        updateSelectionHighlight()
    }

    private fun selectBell(v: View) {
        selectedSound = GongSound.BELL
        updateSelectionHighlight()
    }

    private fun selectBowl(v: View) {
        if (!BowlUnlock.isBowlUnlocked()) {
            // If the host activity is not a GongPickerHost, the click does nothing and the
            // selection stays as it was.
            val activity = activity as? GongPickerHost ?: return
            PremiumPrompt.show(activity)
            return
        }
        selectedSound = GongSound.BOWL
        updateSelectionHighlight()
    }

    private fun setupButtons() {
        binding?.buttonClose?.setOnClickListener { dismissAllowingStateLoss() }
        binding?.buttonConfirm?.setOnClickListener { saveSettings() }
    }

    private fun loadSettings() {
        val settings = ModulesManager.getInstance().gong

        // enabled
        binding?.switchEnabled?.isChecked = settings.isActive
        // The spinner position is the index of the stored delay, so a delay of 60 selects position
        // 2.
        val idx = durationsSeconds.indexOf(settings.delay)
        binding?.spinnerSeconds?.setSelection(idx)

        // selected gong
        selectedSound = GongSound.fromId(settings.gongResourceId)
        updateSelectionHighlight()
    }

    private fun updateSelectionHighlight() {
        val map: Map<GongSound, View?> = mapOf(
            GongSound.GONG to binding?.imageGong,
            GongSound.BELL to binding?.imageBell,
            GongSound.BOWL to binding?.imageBowl
        )
        for ((sound, view) in map) {
            // Only the view that matches selectedSound gets the selected background; a null
            // selection leaves all three unselected.
            if (sound == selectedSound) view?.setBackgroundResource(R.drawable.bg_gong_selected)
            else view?.setBackgroundResource(R.drawable.bg_gong_unselected)
        }
    }

    private fun saveSettings() {
        val enabled = binding?.switchEnabled?.isChecked == true

        val settings = ModulesManager.getInstance().gong
        if (enabled) {
            // A missing sound choice is stored as -1.
            settings.setSoundResource(selectedSound?.id ?: -1)
            val pos = binding?.spinnerSeconds?.selectedItemPosition ?: 0
            // The position maps back to seconds, so position 4 saves 180; without a spinner,
            // position 0 saves 15.
            settings.setTimer(durationsSeconds[pos])
        } else {
            // When switched off, only clearTimer() runs; the stored sound and duration are left as
            // they were.
            settings.clearTimer()
        }

        // The dialog closes after either branch has written the settings.
        dismissAllowingStateLoss()
    }
}
