/*
 * A full-screen dialog lets the user choose between a one-time and a repeating option for a
 * monitor line and, for repeat, pick a from and to time. newInstance packs the line's setup type,
 * chosen option and "HH:mm" times into arguments; onCreate reads them, or the saved state instead,
 * into fields that setupView turns into checked radios and times shown in a resource-defined
 * format. Tapping a time opens a TimePickerDialog whose result comes back through onTimeSet, with
 * timeType recording which field is being edited. OK converts the shown times back to "HH:mm" and
 * reports them to the parent fragment or activity listener.
 */
package com.gartenex.dinsowmini.dialog

import android.app.TimePickerDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

import com.gartenex.dinsowmini.R
import com.gartenex.dinsowmini.core.Logger
import com.gartenex.dinsowmini.core.data.DsmnMonitorLine
import com.gartenex.dinsowmini.lib.utils.LogUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SetupMonitorLineOptionDialog : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    /**
     * Setup type copied from the line; only the value 1 makes setupView fill in the radios and
     * times.
     */
    private var lineSetupType = 0
    /**
     * 0 means the one-time option, 1 the repeat option.
     */
    private var selectedIndex = 0
    /**
     * Times here are in "HH:mm" form; an empty string means no schedule was stored.
     */
    private var fromTime = ""
    private var toTime = ""

    /**
     * Display format, whose pattern comes from a string resource; text views always hold times in
     * this form.
     */
    private lateinit var localTimeFormatter: SimpleDateFormat
    /**
     * Storage form used for the arguments, the saved state and the listener's start and end
     * values.
     */
    private lateinit var local24HoursTimeFormatter: SimpleDateFormat
    // 1 = editing the "from" time, 2 = editing the "to" time, 0 = none
    private var timeType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        localTimeFormatter = SimpleDateFormat(resources.getString(R.string.notification_time_format), Locale.getDefault())
        local24HoursTimeFormatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        // Saved state wins over the arguments, so a recreated dialog shows what the user had
        // edited rather than the line's original values.
        savedInstanceState?.let {restoreInstanceState(it)} ?: getArguments(requireArguments())
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.dialog_setup_monitor_line, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Window size and transparent background are set after the view exists, so the layout's
        // own background and margins define the visible dialog.
        dialog?.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setupView()

        requireView().findViewById<RadioButton>(R.id.one_time_option_radio).setOnClickListener{view -> setupSelectedOptionViews(view) }
        requireView().findViewById<RadioButton>(R.id.repeat_option_radio).setOnClickListener{view -> setupSelectedOptionViews(view) }

        // The number passed sets timeType, which tells onTimeSet which text view gets the picked
        // time.
        requireView().findViewById<TextView>(R.id.from_time_value_textview).setOnClickListener{ displayTimeDialog(requireView().findViewById<TextView>(R.id.from_time_value_textview), 1) }
        requireView().findViewById<TextView>(R.id.to_time_value_textview).setOnClickListener{displayTimeDialog(requireView().findViewById<TextView>(R.id.to_time_value_textview), 2)}

        // Cancel notifies the listener before dismissing; without a listener it only dismisses.
        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener{
            getSetupMonitorLineOptionListener()?.onSetupMonitorLineOptionCancel()
            dismiss()
        }

        requireView().findViewById<Button>(R.id.ok_button).setOnClickListener{
            // For one-time, start and end stay empty strings; only the repeat option sends times.
            val isOneTime = requireView().findViewById<RadioButton>(R.id.one_time_option_radio).isChecked
            val type = MonitorLineOptionType.PERMANENT.rawValue
            var startTime = ""
            var endTime = ""
            if (!isOneTime) {
                // Shown text is parsed with the display format and then reformatted, e.g. a shown
                // 8 PM time becomes "20:00".
                val fromTime = localTimeFormatter.parse(requireView().findViewById<TextView>(R.id.from_time_value_textview).text.toString())
                val toTime = localTimeFormatter.parse(requireView().findViewById<TextView>(R.id.to_time_value_textview).text.toString())
                startTime = local24HoursTimeFormatter.format(fromTime)
                endTime = local24HoursTimeFormatter.format(toTime)
            }
            getSetupMonitorLineOptionListener()?.onSetupMonitorLineOptionOk(type, startTime, endTime)
            dismiss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // selectedIndex is refreshed from the radio here because radio clicks only recolour views
        // and never update the field.
        selectedIndex = if (requireView().findViewById<RadioButton>(R.id.one_time_option_radio).isChecked) 0 else 1
        outState.putInt(KEY_SETUP_TYPE, lineSetupType)
        outState.putInt(KEY_SELECTED_OPTION, selectedIndex)
        // Saves both time fields converted back to "HH:mm" when the displayed text parses.
        outState.putString(KEY_FROM_TIME, toStoredTime(requireView().findViewById<TextView>(R.id.from_time_value_textview).text.toString()))
        outState.putString(KEY_TO_TIME, toStoredTime(requireView().findViewById<TextView>(R.id.to_time_value_textview).text.toString()))
    }

    /**
     * Falls back to the raw text when it does not match the display format, so the saved value is
     * never lost, only left unconverted.
     */
    private fun toStoredTime(text: String): String = try {
        local24HoursTimeFormatter.format(localTimeFormatter.parse(text))
    } catch (e: ParseException) {
        text
    }

    /**
     * Reads the same keys onSaveInstanceState writes, so both must stay in step.
     */
    private fun restoreInstanceState(saveInstanceBundle: Bundle) {
        lineSetupType = saveInstanceBundle.getInt(KEY_SETUP_TYPE)
        selectedIndex = saveInstanceBundle.getInt(KEY_SELECTED_OPTION)
        fromTime = saveInstanceBundle.getString(KEY_FROM_TIME).toString()
        toTime = saveInstanceBundle.getString(KEY_TO_TIME).toString()
    }

    /**
     * Reads the keys newInstance writes; requireArguments in onCreate means a dialog built without
     * arguments fails there.
     */
    private fun getArguments(arguments: Bundle) {
        lineSetupType = arguments.getInt(KEY_SETUP_TYPE)
        selectedIndex = arguments.getInt(KEY_SELECTED_OPTION)
        fromTime = arguments.getString(KEY_FROM_TIME).toString()
        toTime = arguments.getString(KEY_TO_TIME).toString()
    }

    private fun setupView() {
        if (lineSetupType == 1) {
            // When both stored times are present they are shown, with the selected option checked.
            // Otherwise one-time is checked, with the 20:00 to 08:00 defaults shown greyed.
            if (fromTime.isNotEmpty() && toTime.isNotEmpty()) {
                // selectedIndex 1 checks repeat; any other value checks one-time.
                requireView().findViewById<RadioButton>(if (selectedIndex == 1) R.id.repeat_option_radio else R.id.one_time_option_radio).isChecked = true
                // Stored times must be in "HH:mm"; a value the 24-hour formatter cannot parse
                // throws ParseException out of onViewCreated.
                val fromDate = local24HoursTimeFormatter.parse(fromTime)
                val toDate = local24HoursTimeFormatter.parse(toTime)
                requireView().findViewById<TextView>(R.id.from_time_value_textview).text = localTimeFormatter.format(fromDate)
                requireView().findViewById<TextView>(R.id.to_time_value_textview).text = localTimeFormatter.format(toDate)
                scheduleIsSelected(selectedIndex == 1)
            } else {
                requireView().findViewById<RadioButton>(R.id.one_time_option_radio).isChecked = true
                val fromDate = local24HoursTimeFormatter.parse(DEFAULT_FROM_TIME)
                val toDate = local24HoursTimeFormatter.parse(DEFAULT_TO_TIME)
                requireView().findViewById<TextView>(R.id.from_time_value_textview).text = localTimeFormatter.format(fromDate)
                requireView().findViewById<TextView>(R.id.to_time_value_textview).text = localTimeFormatter.format(toDate)
                scheduleIsSelected(false)
            }
        }
    }

    /**
     * When a parent fragment exists, only it is checked: the let block ends in an assignment and
     * yields Unit, not null, so the activity is consulted only when there is no parent fragment. A
     * host not implementing the interface leaves the result null.
     */
    private fun getSetupMonitorLineOptionListener(): SetupMonitorLineOptionListener? {
        var listener: SetupMonitorLineOptionListener? = null
        try {
            parentFragment?.let {
                listener = it as? SetupMonitorLineOptionListener
            }?:run {
                listener = activity as? SetupMonitorLineOptionListener
            }
        } catch (clsEx: ClassCastException) { }
        return listener
    }

    private fun displayTimeDialog(textView: TextView, type: Int) {
        // Times can only be edited while repeat is checked; in one-time mode taps on the time
        // fields do nothing.
        val isRepeatSelected = requireView().findViewById<RadioButton>(R.id.repeat_option_radio).isChecked
        if (isRepeatSelected) {
            val timeStr = textView.text.toString()
            var date: Date? = null
            try {
                // Parsing the shown text seeds the picker with the current value; a parse failure
                // is swallowed and no picker appears.
                date = localTimeFormatter.parse(timeStr)
                val calendar = Calendar.getInstance()
                calendar.time = date!!
                // The picker uses the parent fragment's context when there is one, else the
                // hosting activity.
                val context = parentFragment?.context ?: activity
                TimePickerDialog(context, R.style.AppTheme_DatePickerDialog, this,
                        calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE],
                        DateFormat.is24HourFormat(context)
                ).apply {
                    // Clearing timeType when the picker closes, including on cancel, keeps a stale
                    // field choice from lingering.
                    setOnDismissListener { timeType = 0 }
                    // timeType is set before show so it is already in place when onTimeSet runs.
                    this@SetupMonitorLineOptionDialog.timeType = type
                    show()
                }
            } catch (e: ParseException) { }
        }
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        Logger.d("${LogUtils.formatLogKey(CLASSNAME, "onTimeSet")} hour: $hourOfDay, minute: $minute")
        val calendar = Calendar.getInstance()
        // Hours and minutes are zero-padded into "HH:mm", e.g. hour 7 and minute 5 give "07:05",
        // which the 24-hour formatter can parse.
        val hour = "${if (hourOfDay < 10) "0" else ""}${hourOfDay}:"
        val min = "${if (minute < 10) "0" else ""}${minute}"
        val time = "$hour$min"

        try {
            val date = local24HoursTimeFormatter.parse(time)

            // Value 1 updates the from field; 2, or any other value including 0, updates the to
            // field.
            when (timeType) {
                1 -> requireView().findViewById<TextView>(R.id.from_time_value_textview).text = localTimeFormatter.format(date)
                else -> requireView().findViewById<TextView>(R.id.to_time_value_textview).text = localTimeFormatter.format(date)
            }
        } catch (e: ParseException) {
            Logger.e("parse time value fail. error: $e")
        }
        // Reset here as well as in the dismiss listener, so every picked time ends the edit.
        timeType = 0
    }

    private fun setupSelectedOptionViews(view: View?) {
        // Only a checked radio changes the colours; a click that leaves a radio unchecked is
        // ignored.
        if (view is RadioButton) {
            val checked = view.isChecked
            when (view.id) {
                R.id.one_time_option_radio -> {
                    if (checked) {
                        scheduleIsSelected(false)
                    }
                }
                else -> {
                    if (checked) {
                        scheduleIsSelected(true)
                    }
                }
            }
        }
    }

    /**
     * Purely visual: repeat shows time values in the highlight colour with titles in the normal
     * colour, and one-time greys all four views; the time views stay clickable either way.
     */
    private fun scheduleIsSelected(isRepeatOption: Boolean) {
        if (isRepeatOption) {
            // The two-argument getColor exists from Android M; older versions use the
            // single-argument form.
            val textHighlightColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context?.resources?.getColor(R.color.highlightTextColor, null) else context?.resources?.getColor(R.color.highlightTextColor)
            val textNormalColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context?.resources?.getColor(R.color.normalTextColor, null) else context?.resources?.getColor(R.color.normalTextColor)
            // Colours are applied only when the fragment still has a context; otherwise the views
            // keep their current colours.
            textHighlightColor?.let {
                requireView().findViewById<TextView>(R.id.from_time_value_textview).setTextColor(it)
                requireView().findViewById<TextView>(R.id.to_time_value_textview).setTextColor(it)
            }
            textNormalColor?.let {
                requireView().findViewById<TextView>(R.id.from_time_title_textview).setTextColor(it)
                requireView().findViewById<TextView>(R.id.to_time_title_textview).setTextColor(it)
            }
        } else {
            val textDisabledColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context?.resources?.getColor(R.color.disabledTextColor, null) else context?.resources?.getColor(R.color.disabledTextColor)
            textDisabledColor?.let {
                requireView().findViewById<TextView>(R.id.from_time_title_textview).setTextColor(it)
                requireView().findViewById<TextView>(R.id.to_time_title_textview).setTextColor(it)
                requireView().findViewById<TextView>(R.id.from_time_value_textview).setTextColor(it)
                requireView().findViewById<TextView>(R.id.to_time_value_textview).setTextColor(it)
            }
        }
    }

    companion object {
        private const val CLASSNAME = "SetupMonitorLineOptionDialog"
        /**
         * Tag under which callers can add the dialog to a fragment manager.
         */
        const val TAG = "setup_monitor_line_options"
        const val KEY_SETUP_TYPE = "setup_type"
        const val KEY_SELECTED_OPTION = "line_selected_option"
        const val KEY_FROM_TIME = "from_time"
        const val KEY_TO_TIME = "to_time"

        /**
         * Defaults shown in one-time mode when the line has setup type 1 but no stored schedule.
         */
        private const val DEFAULT_FROM_TIME = "20:00"
        private const val DEFAULT_TO_TIME = "08:00"


        @JvmStatic
        fun newInstance(lineObj: DsmnMonitorLine) = SetupMonitorLineOptionDialog().apply {
            val bundle = Bundle()
            // For setup types other than 1, setupView leaves the layout's own radio and text
            // defaults in place.
            if (lineObj.setupType == 1) {
                bundle.putInt(KEY_SETUP_TYPE, lineObj.setupType)
                if (lineObj.scheduleStartTime.isNotEmpty() && lineObj.scheduleEndTime.isNotEmpty()) {
                    bundle.putInt(KEY_SELECTED_OPTION, 1)
                    bundle.putString(KEY_FROM_TIME, lineObj.scheduleStartTime)
                    bundle.putString(KEY_TO_TIME, lineObj.scheduleEndTime)
                } else {
                    bundle.putInt(KEY_SELECTED_OPTION, 0)
                    bundle.putString(KEY_FROM_TIME, "")
                    bundle.putString(KEY_TO_TIME, "")
                }
            } else {
                bundle.putInt(KEY_SETUP_TYPE, lineObj.setupType)
                bundle.putInt(KEY_SELECTED_OPTION, 0)
                bundle.putString(KEY_FROM_TIME, "")
                bundle.putString(KEY_TO_TIME, "")
            }
            arguments = bundle
        }
    }
}
