/*
 * Collects month, day, weekday, hour, minute and second as whole numbers, with no year. The views
 * are looked up in onViewCreated and passed as parameters to companion functions, since those
 * functions cannot reach the dialog instance. "Use current time" fills all six fields from the
 * device clock. Confirm parses every field, marks each one that does not parse, and closes the
 * dialog only when all six are numbers.
 */
package com.dratanex.iot.connect.producttest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.google.android.material.button.MaterialButton
import com.dratanex.care.domain.model.BaseBean
import com.dratanex.iot.connect.R
import java.util.Calendar

/**
 * Dialog for entering month, day, weekday, hour, minute and second.
 */
class TimeSettingDialog : DialogFragment() {
    
    /**
     * Holds one value for each of the six input fields, in the same order as the dialog's inputs.
     */
    data class TimeData(
        val month: Int,
        val day: Int,
        val week: Int,
        val hour: Int,
        val minute: Int,
        val second: Int
    ) : BaseBean
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_time_setting, container, false)
    }
    
    override fun onStart() {
        super.onStart()
        // The width is set once the window exists: a 1080 px screen gives 972 px, and the height
        // wraps the content.
        dialog?.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.9).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        val etMonth = view.requireViewById<EditText>(R.id.et_month)
        val etDay = view.requireViewById<EditText>(R.id.et_day)
        val etWeek = view.requireViewById<EditText>(R.id.et_week)
        val etHour = view.requireViewById<EditText>(R.id.et_hour)
        val etMinute = view.requireViewById<EditText>(R.id.et_minute)
        val etSecond = view.requireViewById<EditText>(R.id.et_second)
        val btnUseCurrentTime = view.requireViewById<MaterialButton>(R.id.btn_use_current_time)
        val btnCancel = view.requireViewById<MaterialButton>(R.id.btn_cancel)
        val btnConfirm = view.requireViewById<MaterialButton>(R.id.btn_confirm)

        // Each click passes the six EditTexts captured above; nothing is stored on the dialog
        // between clicks.
        btnUseCurrentTime.setOnClickListener {
            onUseCurrentTimeClick(etMonth, etDay, etWeek, etHour, etMinute, etSecond, it)
        }

        btnCancel.setOnClickListener { onCancelClick(this,it) }

        btnConfirm.setOnClickListener {
            onConfirmClick(etMonth, etDay, etWeek, etHour, etMinute, etSecond, this, it)
        }
    }
    
    companion object {

        fun useCurrentTimeClickBody(
            etMonth: EditText,
            etDay: EditText,
            etWeek: EditText,
            etHour: EditText,
            etMinute: EditText,
            etSecond: EditText,
            it: View
        ){
            // Every field below is read from this one Calendar snapshot, so the six values
            // describe the same instant in the default time zone.
            val calendar = Calendar.getInstance()
            // Calendar.MONTH counts from zero, so March reads as 2 and is written as "3".
            etMonth.setText((calendar.get(Calendar.MONTH) + 1).toString())
            etDay.setText(calendar.get(Calendar.DAY_OF_MONTH).toString())
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Monday is written as "2".
            etWeek.setText(calendar.get(Calendar.DAY_OF_WEEK).toString())
            // HOUR_OF_DAY uses the 24-hour clock, so 3 PM is written as "15".
            etHour.setText(calendar.get(Calendar.HOUR_OF_DAY).toString())
            etMinute.setText(calendar.get(Calendar.MINUTE).toString())
            etSecond.setText(calendar.get(Calendar.SECOND).toString())
        }

        private fun onUseCurrentTimeClick(
            etMonth: EditText,
            etDay: EditText,
            etWeek: EditText,
            etHour: EditText,
            etMinute: EditText,
            etSecond: EditText,
            it: View
        ) {
            useCurrentTimeClickBody(etMonth,etDay,etWeek,etHour,etMinute,etSecond,it)
        }
        fun cancelClickBody(t: TimeSettingDialog, it: View){
            t.dismiss()
        }
        private fun onCancelClick(t: TimeSettingDialog, it: View) {
            cancelClickBody(t,it)
        }
        fun confirmClickBody(
            etMonth: EditText,
            etDay: EditText,
            etWeek: EditText,
            etHour: EditText,
            etMinute: EditText,
            etSecond: EditText,
            t: TimeSettingDialog,
            it: View
        ){
            // toIntOrNull gives null for empty text, text that is not a number such as "12a", or a
            // value outside the Int range. There is no range check, so a month of "13" still
            // parses.
            val month = etMonth.text.toString().toIntOrNull()
            val day = etDay.text.toString().toIntOrNull()
            val week = etWeek.text.toString().toIntOrNull()
            val hour = etHour.text.toString().toIntOrNull()
            val minute = etMinute.text.toString().toIntOrNull()
            val second = etSecond.text.toString().toIntOrNull()
            
            // Each failing field gets its own error, so one click flags every bad field at once
            // instead of only the first.
            if (month == null) etMonth.error = "\u8bf7\u8f93\u5165\u6708\u4efd"
            if (day == null) etDay.error = "\u8bf7\u8f93\u5165\u65e5\u671f"
            if (week == null) etWeek.error = "\u8bf7\u8f93\u5165\u661f\u671f"
            if (hour == null) etHour.error = "\u8bf7\u8f93\u5165\u5c0f\u65f6"
            if (minute == null) etMinute.error = "\u8bf7\u8f93\u5165\u5206\u949f"
            if (second == null) etSecond.error = "\u8bf7\u8f93\u5165\u79d2"
            
            // When any field failed, the dialog stays open with its errors showing, and the user
            // can correct the fields and confirm again.
            if (month != null && day != null && week != null && 
                hour != null && minute != null && second != null) {
                t.dismiss()
            }
        }

        private fun onConfirmClick(
            etMonth: EditText,
            etDay: EditText,
            etWeek: EditText,
            etHour: EditText,
            etMinute: EditText,
            etSecond: EditText,
            t: TimeSettingDialog,
            it: View
        ) {
            // This only forwards to confirmClickBody, which holds the confirm behaviour.
            confirmClickBody(etMonth,etDay,etWeek,etHour,etMinute,etSecond,t,it)
        }
    }
}
