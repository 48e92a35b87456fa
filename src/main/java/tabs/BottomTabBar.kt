/*
 * Builds one equal-width, centred text entry per tab and tracks which one is selected. setTabs
 * rebuilds every entry and reapplies the selection, and setSelectedIndex swaps icons and selected
 * state without calling the listener. A tap selects its entry first, then tells the listener.
 * Clicks read the listener when they happen, so it may be set before or after setTabs.
 */
package tabs

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dratanex.iot.connect.data.TabItem

/**
 * MainActivity's bottom bar (activity_main `nav_bottom`): one entry per TabItem, its icon above its
 * title; the selected entry shows the selected icon. Written from MainActivity's calls.
 */
class BottomTabBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var tabs: List<TabItem> = emptyList()
    private var selectedIndex = 0
    private var listener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
    }

    fun setTabs(items: List<TabItem>) {
        tabs = items
        removeAllViews()
        items.forEachIndexed { index, item ->
            addView(TextView(context).apply {
                text = context.getString(item.title)
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                setOnClickListener {
                    setSelectedIndex(index)
                    listener?.invoke(index)
                }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Keeps the previous selection but clamps it to the last tab, and an empty list gives 0.
        // For example, a selection of 4 with 3 tabs becomes 2.
        setSelectedIndex(selectedIndex.coerceAtMost((items.size - 1).coerceAtLeast(0)))
    }

    fun setSelectedIndex(index: Int) {
        // An index outside the tabs is stored as given, and then no entry shows as selected.
        selectedIndex = index
        tabs.forEachIndexed { i, item ->
            val view = getChildAt(i) as? TextView ?: return@forEachIndexed
            // A tab with no selected icon keeps its normal icon while selected.
            val icon = if (i == index) item.selectedIconRes ?: item.iconRes else item.iconRes
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, icon, 0, 0)
            view.isSelected = i == index
        }
    }

    fun setOnTabSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }
}
