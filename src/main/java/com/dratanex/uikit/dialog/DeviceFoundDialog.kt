/*
 * Shows discovered devices as swipeable pages in a ViewPager2 dialog, with indicator dots that
 * track the current page. onContentViewCreated restores the device list and position from saved
 * state or fragment arguments, builds a DeviceAdapter and submits the list. The page callback then
 * updates currentPosition and the dots, but only while pendingPosition is null. DeviceAdapter
 * binds each UDeviceItem into a DeviceViewHolder. It loads a remote image through the optional
 * ImageLoader or falls back to a drawable resource, and clears images on recycle and detach. The
 * list and position are written back in onSaveInstanceState.
 */
package com.dratanex.uikit.dialog

import android.Manifest
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.os.BundleCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dratanex.iot.connect.R
import databinding.DeviceItemBinding
import databinding.DialogDeviceFoundBinding
import image.ImageLoader
import util.DimensionUtils

/**
 * 设备发现弹窗（多设备轮播）。
 *
 * 支持：
 * - 展示多个可发现设备，使用 ViewPager2 分页切换。
 * - 底部小球指示当前设备序号。
 * - 支持传入初始选中 position。
 */
// 内容区布局包含 ViewPager2 + 底部指示器。
class DeviceFoundDialog : UCustomDialog() {

    /**
     * 由外部设置，作为图片加载器传给分页适配器。
     */
    var imageLoader: ImageLoader? = null

    @JvmField internal var deviceBinding: DialogDeviceFoundBinding? = null
    @JvmField internal var currentPosition = 0
    @JvmField internal var adapter: DeviceAdapter? = null
    @JvmField internal var devices = emptyList<UDeviceItem>()
    /**
     * While this is non-null, onPageSelected ignores every event. It is set just before the list
     * is submitted in onContentViewCreated.
     */
    @JvmField internal var pendingPosition: Int? = null
    /**
     * Computed at most once, on first read, when the adapter is built; the resulting Boolean
     * decides whether pages may show the mac line. LazyThreadSafetyMode.NONE adds no
     * synchronization.
     */
    private val showSubtitleLazy by lazy(LazyThreadSafetyMode.NONE) {
        PermissionLocationDialog.requirePermission(
            requireContext(),
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    override fun getDialogWidth(): Int = DimensionUtils.getDimensionPixelSize(requireContext(), R.dimen.dp_560)

    override val minHeight: Int
        get() = DimensionUtils.getDimensionPixelSize(requireContext(), R.dimen.dp_36)

    // 对应 `uikit_dialog_device_found.xml`。
    override fun getContentLayout(bundle: Bundle): Int {
        return R.layout.uikit_dialog_device_found
    }

    /**
     * 绑定分页列表，并注册页码变化监听。
     */
    override fun onContentViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without arguments nothing is bound, and the super call at the end is skipped too.
        val arguments = arguments
            ?: return
        val d = DialogDeviceFoundBinding.bind(view)
        deviceBinding = d
        // A saved, non-empty list wins; an empty or missing saved list falls back to the arguments
        // list, and then to an empty list.
        devices = savedInstanceState
            ?.let { BundleCompat.getParcelableArrayList(it, STATE_DEVICE_LIST, UDeviceItem::class.java) }
            ?.takeIf(List<UDeviceItem>::isNotEmpty)
            ?: BundleCompat.getParcelableArrayList(arguments, ARG_DEVICE_LIST, UDeviceItem::class.java).orEmpty()
        // Only the upper bound is clamped: a saved 5 with 3 devices gives 2. With no devices
        // lastIndex is -1, so the position becomes -1.
        currentPosition = savedInstanceState?.getInt(STATE_CURRENT_POSITION)
            ?.coerceAtMost(devices.lastIndex)
            ?: arguments.getInt(ARG_INIT_POSITION, 0).coerceAtMost(devices.lastIndex)
        val deviceAdapter = DeviceAdapter(imageLoader, showSubtitleLazy)
        adapter = deviceAdapter
        d.pager.adapter = deviceAdapter
        d.pager.registerOnPageChangeCallback(pageChangeListener)
        // Marks the page sync as pending so that page events fired while the list is applied are
        // dropped. The updater passed below is the submitList commit callback, which runs once the
        // list is in place.
        pendingPosition = currentPosition
        deviceAdapter.submitList(devices, DeviceFoundCellsUpdater(this@DeviceFoundDialog, d, deviceAdapter))
        super.onContentViewCreated(view, savedInstanceState)
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // 丢弃尚未同步到 adapter 的滚动事件，防止索引越界。
            if (pendingPosition != null || position == currentPosition || position !in devices.indices) {
                return
            }
            currentPosition = position
            updateIndicator(position)
        }
    }

    /**
     * 更新底部指示点的选中状态。
     */
    fun updateIndicator(position: Int) {
        // Each indicator child is selected only when its index equals position, so an out-of-range
        // position leaves every dot unselected.
        val container = deviceBinding?.indicator ?: return
        val childCount = container.childCount
        repeat(childCount) { i ->
            container.getChildAt(i).isSelected = i == position
        }
    }

    override fun onDestroy() {
        // The loader is dropped only when the fragment itself is destroyed, so it is still
        // available to the next adapter if the view is recreated.
        imageLoader = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Detaching the adapter makes it clear the images of attached pages through
        // onDetachedFromRecyclerView before the binding is released.
        deviceBinding?.pager?.adapter = null
        deviceBinding = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Copied into an ArrayList because putParcelableArrayList takes that type.
        outState.putParcelableArrayList(STATE_DEVICE_LIST, ArrayList(devices))
        outState.putInt(STATE_CURRENT_POSITION, currentPosition)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val ARG_DEVICE_LIST = "arg_device_found_dialog_devices"
        private const val ARG_INIT_POSITION = "arg_device_found_dialog_init_position"
        private const val STATE_DEVICE_LIST = "state_device_found_dialog_devices"
        private const val STATE_CURRENT_POSITION = "state_device_found_dialog_current_position"
    }

    /**
     * ViewPager2 分页列表适配器。
     */
    class DeviceAdapter(
        private val imageLoader: ImageLoader?,
        private val showSubtitle: Boolean,
    ) : ListAdapter<UDeviceItem, DeviceViewHolder>(DeviceDiffCallback) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
            val binding = DeviceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return DeviceViewHolder(binding, imageLoader, showSubtitle)
        }

        override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
            val device = getItem(position)
            val binding = holder.binding
            val mac = device.mac
            val name = device.name
            @DrawableRes val imageRes = device.imageRes
            // 先清理旧图片。
            holder.clearImage()
            val imageUrl = device.imageSource?.takeIf(String::isNotBlank)
            val loader = holder.imageLoader
            // A non-blank URL is used only when a loader exists, and the drawable is passed along
            // to it. Otherwise the drawable is set directly unless it is ID_NULL (0), in which
            // case the image stays cleared.
            when {
                imageUrl != null && loader != null -> loader.load(binding.image, imageUrl, imageRes)
                imageRes != Resources.ID_NULL -> binding.image.setImageResource(imageRes)
            }
            binding.image.contentDescription = name
            binding.text.text = name
            // 仅在允许显示且 mac 非空白时显示 mac。
            binding.mac.apply {
                visibility = if (holder.showSubtitle && mac.isNotBlank()) View.VISIBLE else View.GONE
                // A hidden mac line gets empty text, so no earlier mac remains in it.
                text = if (visibility == View.VISIBLE) mac else ""
            }
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            // 从 RecyclerView 分离时清理所有子项的图片。
            repeat(recyclerView.childCount) { index ->
                (recyclerView.getChildViewHolder(recyclerView.getChildAt(index)) as? DeviceViewHolder)?.clearImage()
            }
            super.onDetachedFromRecyclerView(recyclerView)
        }

        override fun onViewRecycled(holder: DeviceViewHolder) {
            holder.clearImage()
            super.onViewRecycled(holder)
        }
    }

    private object DeviceDiffCallback : DiffUtil.ItemCallback<UDeviceItem>() {
        override fun areItemsTheSame(oldItem: UDeviceItem, newItem: UDeviceItem): Boolean {
            // Identity is the mac, so two entries with the same mac count as one item. Contents
            // use data-class equality over all four fields.
            return oldItem.mac == newItem.mac
        }

        override fun areContentsTheSame(oldItem: UDeviceItem, newItem: UDeviceItem): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * 持有单个设备页的视图绑定与图片加载器。
     */
    class DeviceViewHolder(
        val binding: DeviceItemBinding,
        val imageLoader: ImageLoader?,
        val showSubtitle: Boolean,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * 有图片加载器时交给它清理，否则直接清空图片。
         */
        fun clearImage() {
            val imageView = binding.image
            val loader = imageLoader
            if (loader != null) {
                loader.clear(imageView)
            } else {
                imageView.setImageDrawable(null)
            }
        }
    }
}
