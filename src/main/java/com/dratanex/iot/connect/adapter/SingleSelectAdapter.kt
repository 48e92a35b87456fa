/*
 * Shows a single-choice list of SingleSelectItem rows, each in a UListItemView with a title, a
 * description, a radio icon when isSelected, and a divider on every row but the last. The selected
 * position lives outside the adapter: selectedPositionProvider reads it and onItemSelected changes
 * it. Per the companion's comment, a tap reaches onItemClick through an ItemClickListener of kind
 * 1, which records the new choice and redraws the affected rows.
 */
package com.dratanex.iot.connect.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.data.SingleSelectItem
import com.dratanex.uikit.widget.UListItemView

class SingleSelectAdapter(
    private val items: ArrayList<SingleSelectItem>,
    private val onItemSelected: (Int) -> Unit,
    private val selectedPositionProvider: () -> Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        // 加载布局
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_single_select, parent, false)

        // The item_single_select layout's root must be a UListItemView, or this cast throws
        // ClassCastException.
        return SingleSelectViewHolder(view as UListItemView)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val vh = holder as SingleSelectViewHolder
        val item = items[position]
        val uListItemView = vh.listItemView
        // 绑定文字
        uListItemView.title = item.name
        uListItemView.description = item.des

        // 根据是否选中显示选中样式
        val selectResId = if (item.isSelected) {
            R.drawable.ic_uikit_radio_checked
        } else {
            0
        }

        uListItemView.setRightIconRes(selectResId)

        // 每个条目获得自己独立的点击逻辑处理
        holder.itemView.setOnClickListener(ItemClickListener(1, this, vh))

        // 是否显示分割线（最后一项、false 隐藏）
        val showDivider = position != items.size - 1
        // With 3 items, positions 0 and 1 show a divider and position 2 hides it.
        uListItemView.dividerShow = showDivider
    }

    /**
     * onItemClick reads the old position before onItemSelected runs, because the provider may
     * return the new position afterwards. Rows draw from item.isSelected, so the redraws only show
     * a change if onItemSelected updates those flags. For example, with old position 0 and a tap
     * on row 2, rows 0 and 2 are notified.
     */
    companion object {
        /** A row's tap (ItemClickListener kind 1): selects it and redraws the old and the new row. */
        @JvmStatic
        fun onItemClick(adapter: SingleSelectAdapter, vh: SingleSelectViewHolder, view: View) = with(adapter) {

            // 获取上一次选中项
            val lastSelectedPosition = selectedPositionProvider()

            // 当前点击位置
            val currentClickPosition = vh.bindingAdapterPosition

            // 更新选中位置
            onItemSelected(currentClickPosition)

            // 刷新之前选中项
            notifyItemChanged(lastSelectedPosition)

            // 刷新当前点击项
            notifyItemChanged(currentClickPosition)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * 自定义 ViewHolder
     * 持有条目的 UListItemView
     */
    class SingleSelectViewHolder(
        val listItemView: UListItemView
    ) : RecyclerView.ViewHolder(listItemView)
}
