/*
 * Shows the check-in progress and edits the daily reminder in a dialog fragment themed with the
 * app's theme. onViewCreated binds the view, fills in the saved state, and wires the controls.
 * Each edit loads the stored Reminder and copies it with one change. The edit then goes through
 * save, which stores it, reschedules the alarms and redraws. The view binding exists only between
 * onViewCreated and onDestroyView, and every method that uses it returns early while it is null.
 */
package app.reminder

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.binding.CheckinBinding
import app.util.PreferenceStore
import java.text.DateFormatSymbols
import java.util.Locale
import net.syvovel.meditationsounds.R
import net.syvovel.relaxsounds.SettingsActivity
import ui.common.DialogShower

/**
 * The reminder screen (the lotus button): the check-in streak as seven dots, the totals, and the
 * reminder's switch, time and week days. Changes are saved and the alarm re-armed at once.
 */
class ReminderFragment : DialogFragment() {

    /**
     * Cleared in onDestroyView, so the fragment keeps no views after they are torn down.
     */
    private var binding: CheckinBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the app's own theme rather than a dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.checkin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = CheckinBinding.bind(view)
        this.binding = binding
        refreshProgress()
        // Runs before the switch listener is attached, so filling in the saved state does not
        // trigger a save.
        showReminder()
        // dismissAllowingStateLoss still dismisses when the tap comes after the state has been
        // saved, instead of throwing.
        binding.buttonClose.setOnClickListener { dismissAllowingStateLoss() }
        // The header repeats Home's buttons: the lotus closes this screen again, settings opens Settings.
        binding.header.lotusButton.setOnClickListener { dismissAllowingStateLoss() }
        // Settings opens on top, and this screen stays open beneath it.
        binding.header.settingsButton.setOnClickListener { startActivity(Intent(requireContext(), SettingsActivity::class.java)) }
        // showReminder sets isChecked after every save. A save that flips enabled, such as picking
        // a time while the reminder is off, fires this once more and stores the same reminder
        // again. It stops there, because the value no longer changes.
        binding.switchEnabled.setOnCheckedChangeListener { _, checked ->
            save(ReminderHelper.load().copy(enabled = checked))
        }
        binding.containerAlarm.setOnClickListener { pickTime() }
        binding.textDaysOfWeek.setOnClickListener { pickDays() }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    /**
     * Shows the streak and totals as saved now; nothing happens before the view exists.
     */
    fun refreshProgress() {
        val binding = binding ?: return
        // Worked examples: a streak of 14 shows 7 dots, 15 shows 1, and 0 shows none.
        val streak = PreferenceStore.read(PreferenceStore.consecutiveCheckinsCounter)
        // A completed week shows all seven dots until the next check-in starts a new row.
        binding.checkInProgressView.setProgress(if (streak > 0 && streak % 7 == 0) 7 else streak % 7)
        binding.textTotalCheckins.text = PreferenceStore.read(PreferenceStore.totalCheckinsCounter).toString()
        binding.textLotusCounter.text = PreferenceStore.read(PreferenceStore.lotusCounter).toString()
    }

    private fun showReminder() {
        val binding = binding ?: return
        val reminder = ReminderHelper.load()
        binding.switchEnabled.isChecked = reminder.enabled
        // 24-hour to 12-hour conversion: 0 becomes 12 AM, 12 becomes 12 PM, and 13 becomes 1 PM.
        val hour12 = if (reminder.hour % 12 == 0) 12 else reminder.hour % 12
        binding.textTime.text = String.format(Locale.getDefault(), "%d:%02d", hour12, reminder.minute)
        // amPmStrings index 0 is the AM marker and index 1 the PM marker, in the default locale.
        binding.textAmPm.text = DateFormatSymbols.getInstance().amPmStrings[if (reminder.hour < 12) 0 else 1]
        val names = DateFormatSymbols.getInstance().shortWeekdays
        // shortWeekdays is indexed by Calendar day numbers 1 to 7, so stored days map straight in,
        // and sorting puts Sunday first. An empty day set shows empty text.
        binding.textDaysOfWeek.text = reminder.weekDays.sorted().joinToString(", ") { names[it] }
    }

    private fun save(reminder: Reminder) {
        // The reminder is stored before rescheduling. The screen is then redrawn from storage, not
        // from the argument.
        ReminderHelper.save(reminder)
        ReminderScheduler.getInstance(requireContext()).scheduleReminders()
        showReminder()
    }

    private fun pickTime() {
        // The picked time is applied to this copy, taken when the picker opens. Picking a time
        // also turns the reminder on.
        val reminder = ReminderHelper.load()
        // is24HourView is false, which matches the 12-hour display in showReminder.
        TimePickerDialog(requireContext(), { _, hour, minute ->
            save(reminder.copy(enabled = true, hour = hour, minute = minute))
        }, reminder.hour, reminder.minute, false).show()
    }

    private fun pickDays() {
        val reminder = ReminderHelper.load()
        val names = DateFormatSymbols.getInstance().weekdays
        // Dialog rows count from 0 and days from 1, so row i is day i + 1 and Sunday is row 0.
        val checked = BooleanArray(7) { reminder.weekDays.contains(it + 1) }
        // Tapping rows only updates checked. Nothing is saved until OK is pressed, and unchecking
        // every day saves an empty set.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.reminder_days)
            .setMultiChoiceItems(Array(7) { names[it + 1] }, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                save(reminder.copy(weekDays = (1..7).filter { checked[it - 1] }.toSet()))
            }
            .show()
    }

    companion object {
        @JvmStatic
        fun show(activity: FragmentActivity) {
            DialogShower.showDialog(activity, ReminderFragment(), "journey")
        }
    }
}
