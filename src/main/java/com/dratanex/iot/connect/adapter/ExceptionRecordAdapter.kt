/*
 * Shows exception records as log rows. Each ExceptionRecord is looked up in SystemExceptionType by
 * id, and the optional provider functions fill its title, description and solution; its timestamp
 * is then formatted as a date and a time. A resolved row gets a grey title and icon and a playing
 * resolved animation, and any other row is coloured by its type's level. resolvedIds must hold a
 * List<Int> before any row is bound.
 */
package com.dratanex.iot.connect.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.dratanex.care.domain.model.ExceptionLevel
import com.dratanex.care.domain.model.ExceptionRecord
import com.dratanex.care.domain.model.SystemExceptionType
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.base.BaseAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExceptionRecordAdapter(context: Context) : BaseAdapter<ExceptionRecord?, RecyclerView.ViewHolder>(context) {

    /**
     * Held as Any but cast to List<Int> on every bind, so null or any other type makes binding
     * throw.
     */
    var resolvedIds: Any? = null
    /**
     * Each provider maps a known exception type to display text. When a provider is null its text
     * is left empty, except the title, which falls back to a fixed label followed by the id.
     */
    var solutionProvider: ((SystemExceptionType) -> String)? = null
    var titleProvider: ((SystemExceptionType) -> String)? = null
    var descriptionProvider: ((SystemExceptionType) -> String)? = null

    override fun getLayoutId() = R.layout.item_log_record

    class ExceptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tvExceptionTitle)!!
        val descriptionView: TextView = view.findViewById(R.id.tvExceptionDescription)!!
        val solutionView: TextView = view.findViewById(R.id.tvSolution)!!
        val warningIcon: ImageView = view.findViewById(R.id.ivWarningIcon)!!
        val dateView: TextView = view.findViewById(R.id.tvDate)!!
        val timeView: TextView = view.findViewById(R.id.tvTime)!!
        val resolvedTag: LinearLayout = view.findViewById(R.id.llResolvedTag)!!
        val resolvedIcon: LottieAnimationView = view.findViewById(R.id.ivResolvedIcon)!!
    }

    override fun createViewHolder(view: View): RecyclerView.ViewHolder {
        return ExceptionViewHolder(view)
    }

    override fun onBindItem(holder: RecyclerView.ViewHolder, item: ExceptionRecord?, position: Int) {
        val vh = holder as ExceptionViewHolder
        val exception = item as ExceptionRecord
        val resolvedList = resolvedIds as List<Int>
        val isResolved =
            resolvedList.isEmpty() || position != 0 || !resolvedList.contains(exception.id)
        val solutionMap = solutionProvider
        val titleMap = titleProvider
        val descriptionMap = descriptionProvider

        with(vh) {

            // A null type means the id is unknown to SystemExceptionType. The title then uses a
            // different fixed label with the id, and the description and solution stay empty.
            val exceptionType = SystemExceptionType.findById(exception.id)
            titleView.text = if (exceptionType != null) {
                if (titleMap != null) titleMap.invoke(exceptionType) else "\u5f02\u5e38 #${exception.id}"
            } else {
                "\u672a\u77e5\u5f02\u5e38 #${exception.id}"
            }

            descriptionView.text =
                if (exceptionType != null && descriptionMap != null) descriptionMap.invoke(
                    exceptionType
                ) else ""
            solutionView.text = if (exceptionType != null && solutionMap != null) solutionMap.invoke(
                exceptionType
            ) else ""

            // Both formatters use the device locale and default time zone, so the same record
            // shows different clock times on devices in different zones.
            val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            // Timestamps below 2100-01-01 in seconds are converted to milliseconds
            val finalTime =
                if (exception.time < 4102444800) exception.time * 1000 else exception.time

            dateView.text = dateFormat.format(Date(finalTime))
            timeView.text = timeFormat.format(Date(finalTime))

            // The early return skips the level colouring, so a resolved row stays grey whatever
            // its level.
            if (isResolved) {
                resolvedTag.visibility = View.VISIBLE
                resolvedIcon.playAnimation()
                val colorInt = Color.parseColor("#999999")
                titleView.setTextColor(colorInt)
                warningIcon.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN)
                return
            }

            // The tag is hidden here because a recycled view may still show it from an earlier
            // resolved row.
            resolvedTag.visibility = View.GONE
            // An unknown type falls back to INFO and so takes the secondary font colour from the
            // else branch, as does any level other than SEVERE and WARNING.
            val itemLevel = exceptionType?.level ?: ExceptionLevel.INFO
            val colorRes = itemView.context
            when (itemLevel) {
                ExceptionLevel.SEVERE -> {
                    titleView.setTextColor(colorRes.getColor(R.color.color_warn))
                    warningIcon.setColorFilter(
                        colorRes.getColor(R.color.color_warn),
                        PorterDuff.Mode.SRC_IN
                    )
                }
                ExceptionLevel.WARNING -> {
                    titleView.setTextColor(colorRes.getColor(R.color.common_warn))
                    warningIcon.setColorFilter(
                        colorRes.getColor(R.color.common_warn),
                        PorterDuff.Mode.SRC_IN
                    )
                }
                else -> {
                    titleView.setTextColor(colorRes.getColor(R.color.color_font_secondary))
                    warningIcon.setColorFilter(
                        colorRes.getColor(R.color.color_font_secondary),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }
    }
}
