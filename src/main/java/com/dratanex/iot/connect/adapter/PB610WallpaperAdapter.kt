/*
 * Shows wallpaper slots as cards: an item with a null state is an "add" placeholder, and any other
 * state has its image loaded with Coil. Each bind resets icon visibility, layout constraints and
 * background, so a reused view keeps nothing from its last item. The background is then chosen by
 * checking add first, then selected, then unselected. Taps reach the host only through four
 * nullable listener fields that callers set, and the companion handlers send each tap to a
 * listener based on the item's state. The selected style lives in two resource fields, which
 * refreshSelection restores to their defaults.
 */
package com.dratanex.iot.connect.adapter

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import coil3.imageLoader
import coil3.request.ImageRequest
import coil3.dispose
import coil3.request.target
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.databinding.ItemPb610CustomWallpaperBinding
import com.dratanex.iot.connect.viewModel.PB610WallpaperItem
import com.dratanex.iot.connect.viewModel.WallpaperState
import com.dratanex.iot.connect.viewModel.data
import recycler.ItemViewHolder

/**
 * PB610 壁纸列表适配器（使用 DiffUtil）
 */
class PB610WallpaperAdapter : ListAdapter<PB610WallpaperItem, ItemViewHolder>(itemCallback) {

    companion object {
        /**
         * 点击壁纸卡片：空位时添加壁纸，否则回调所点壁纸
         */
        @JvmStatic
        fun onWallpaperClick(item: PB610WallpaperItem, adapter: PB610WallpaperAdapter, view: View) {
            // An empty slot fires the add listener only when the item is enabled, so taps on a
            // disabled placeholder do nothing. Any filled slot passes its state to the item
            // listener, whatever kind of state it is.
            val state = item.state
            if (state == null) {
                if (item.enabled) {
                    adapter.addClickListener?.invoke()
                }
            } else {
                adapter.itemClickListener?.invoke(state)
            }
        }

        /**
         * 点击删除图标，回调对应的自定义壁纸
         */
        private fun onWallpaperDeleteClick(item: PB610WallpaperItem, adapter: PB610WallpaperAdapter, view: View) {
            (item.state as? WallpaperState.Custom)?.let { custom ->
                adapter.deleteClickListener?.invoke(custom)
            }
        }

        /**
         * 点击刷新图标，回调对应的自定义壁纸
         */
        @JvmStatic
        fun onWallpaperSelectClick(item: PB610WallpaperItem, adapter: PB610WallpaperAdapter, view: View) {
            (item.state as? WallpaperState.Custom)?.let { custom ->
                adapter.selectClickListener?.invoke(custom)
            }
        }

        /**
         * Items are matched by state alone, so two null-state placeholders count as the same item.
         * Contents are compared with the item's own equals.
         */
        private val itemCallback = object : DiffUtil.ItemCallback<PB610WallpaperItem>() {
            override fun areContentsTheSame(oldItem: PB610WallpaperItem, newItem: PB610WallpaperItem): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(oldItem: PB610WallpaperItem, newItem: PB610WallpaperItem): Boolean {
                return oldItem.state == newItem.state
            }
        }
    }

    var addClickListener: (() -> Unit)? = null

    var itemClickListener: ((WallpaperState) -> Unit)? = null

    var deleteClickListener: ((WallpaperState.Custom) -> Unit)? = null

    var selectClickListener: ((WallpaperState.Custom) -> Unit)? = null

    /**
     * 当前选中壁纸的背景与图标
     */
    var selectedBackgroundRes: Int = R.drawable.bg_wallpaper_item_selected_std

    var selectedIconRes: Int = R.mipmap.pb610_select

    /** 恢复默认的选中样式，样式有变化时刷新选中项 */
    fun refreshSelection() {
        // This is computed before the reset because, once both fields hold their defaults, this
        // comparison would always be false.
        val needUpdate = selectedBackgroundRes != R.drawable.bg_wallpaper_item_selected_std
                || selectedIconRes != R.mipmap.pb610_select

        selectedBackgroundRes = R.drawable.bg_wallpaper_item_selected_std
        selectedIconRes = R.mipmap.pb610_select
        if (needUpdate) {
            // Only the first selected row is rebound. If no row is selected, indexOfFirst returns
            // -1, takeIf drops it, and nothing is notified.
            currentList.indexOfFirst { it.selected }.takeIf { it >= 0 }?.let {
                notifyItemChanged(it)
            }
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val binding = holder.binding as ItemPb610CustomWallpaperBinding
        val item = getItem(position)

        val ivWallpaper = binding.ivWallpaper
        val flWallpaper = binding.flWallpaper
        val ivSelected = binding.ivSelected
        val ivDelete = binding.ivDelete
        val ivAdd = binding.ivAdd
        val ivRefresh = binding.ivRefresh

        val context = binding.root.context

        val state = item.state
        val isAdd = state == null
        val isSelected = item.selected
        // A custom wallpaper that is currently selected shows no delete icon. Any other state
        // never shows one.
        val isDelete = state is WallpaperState.Custom && !isSelected

        ivAdd.visibility = if (isAdd) View.VISIBLE else View.GONE
        ivDelete.visibility = if (isDelete) View.VISIBLE else View.GONE
        // These views are hidden on every bind because view holders are reused.
        ivRefresh.visibility = View.GONE
        binding.wallpaperSpace.visibility = View.GONE

        // The end constraint is pinned to the parent instead of another view, and a vertical bias
        // of 0 aligns the card to the top. Assigning layoutParams back makes the view apply the
        // new values.
        val layoutParams = flWallpaper.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.endToStart = ConstraintLayout.LayoutParams.UNSET
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.verticalBias = 0f
        flWallpaper.layoutParams = layoutParams

        ivSelected.isVisible = isSelected
        ivSelected.setImageResource(selectedIconRes)
        if (isAdd) {
            // The tint is set only for add cards, because ivAdd is hidden on every other card.
            val state = if (item.enabled) R.color.color_card_bg_solid_secondary else R.color.color_icon_disabled

            ivAdd.imageTintList = ColorStateList.valueOf(context.getColor(state))
        }
        // The add check comes first, so a placeholder never gets the selected background even when
        // its selected flag is true.
        val bg = if (isAdd) {
            R.drawable.uikit_card_opacity_round_12
        } else if (isSelected) {
            selectedBackgroundRes
        } else {
            R.drawable.bg_wallpaper_item_unselected
        }

        flWallpaper.background = context.getDrawable(bg)

        // Any pending request is cancelled and the old image cleared first. This stops a reused
        // card from showing the previous wallpaper while the new one loads, or when the state is
        // null.
        ivWallpaper.dispose()
        ivWallpaper.setImageDrawable(null)
        if (state != null) {
            val data = state.data()

            val loader = ivWallpaper.context.imageLoader
            val request = ImageRequest.Builder(ivWallpaper.context)
                .data(data)
                .target(ivWallpaper)
                .build()
            loader.enqueue(request)
        }

        flWallpaper.setOnClickListener(ScanClickDispatcher(0, item, this))
        ivDelete.setOnClickListener {
            onWallpaperDeleteClick(item, this, it)
        }
        ivRefresh.setOnClickListener(WallpaperClickListener(0, item, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val binding = ItemPb610CustomWallpaperBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ItemViewHolder(binding)
    }

    /**
     * Disposing here stops an in-flight request from drawing into a recycled view.
     */
    override fun onViewRecycled(holder: ItemViewHolder) {
        super.onViewRecycled(holder)
        val binding = holder.binding as ItemPb610CustomWallpaperBinding
        val ivWallpaper = binding.ivWallpaper
        ivWallpaper.dispose()
    }
}
