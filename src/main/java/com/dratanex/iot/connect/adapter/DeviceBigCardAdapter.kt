/*
 * Binds DeviceItem rows into large device cards and sizes and resets the card's battery views. The
 * init block registers one delegate whose binder sets the name, the connect button and the tap
 * listeners, then calls loadDeviceImage. loadDeviceImage first clears the card's battery and
 * charging views through resetCardViews, stamps the image view with an ImageStateSignature and
 * enqueues an asynchronous Coil request. Its callbacks compare that stamp, so a recycled view
 * ignores results for an item it no longer shows. layoutCardViews scales the battery views from
 * the container width and does nothing until it gets a positive width.
 */
package com.dratanex.iot.connect.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import recycler.ItemAdapterBase
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.databinding.ItemDeviceBigCardBinding
import devicecard.DeviceItem
import com.dratanex.care.domain.model.HomeDevice
import deviceinfo.DeviceInfo2

/**
 * 大卡片设备列表适配器
 *
 * 用于展示设备大卡片视图，包含：
 * - 设备背景（ImageView）
 * - 设备图片（ImageView）
 * - 连接状态文本（TextView）
 * - 连接类型图标（ImageView）
 * - 操作按钮（位置、播放、进入）
 * - 电量显示
 *
 */
class DeviceBigCardAdapter(
    private val onDeviceClick: (DeviceItem, HomeDevice<out DeviceInfo2>?) -> Unit,             // 点击设备图片
    private val onAddClick: () -> Unit,
    private val onEmptyClick: () -> Unit,
    private val onConnectClick: (DeviceItem) -> Unit,
    @JvmField val onSecondaryClick: (HomeDevice<*>) -> Unit,
    private val onItemMoreClick: (DeviceItem) -> Unit
) : ItemAdapterBase<DeviceItem>() {

    /**
     * As a data class, two signatures are equal when all five fields match, and that equality is
     * what the image callbacks test against the view's tag. The item binder always fills the
     * charging fields with 0, false and false.
     */
    data class ImageStateSignature(
        val deviceId: String,
        val imageUrl: String,
        val chargingImageRes: Int,
        val wantCharging: Boolean,
        val isBatteryFull: Boolean
    )

    init {
        val cardBinder: (LayoutInflater, ViewGroup?, Boolean) -> ItemDeviceBigCardBinding =
            ItemDeviceBigCardBinding::inflate

        /**
         * The payload list is ignored, so a partial change rebinds the whole card. The connect
         * button shows only while the item's connection state is not connected.
         */
        val itemBinder: (ItemDeviceBigCardBinding, DeviceItem, List<Any>) -> Unit =  { binding, item, _ ->
            binding.tvDeviceName.text = item.deviceName
            loadDeviceImage(
                binding, item.imageUrl,
                ImageStateSignature(item.deviceId, item.imageUrl, 0, false, false)
            )

            binding.btnConnect.isVisible = !item.connectionState.isConnected
            binding.btnConnect.setOnClickListener(ClickHandler(0, this, item))

            binding.ivMore.setOnClickListener(ItemClickListener(0, this, item))

            binding.root.setOnLongClickListener(DeviceCardLongClickListener(this, item))

            binding.ivDevice.setOnClickListener(MultiClickListener(0, this, item))

        }

        /**
         * Registers the delegate that pairs the inflater above with the item binder.
         */
        delegates.add(
            DeviceItemDelegate(
                cardBinder,
                itemBinder
            )
        )
    }

    companion object {
        /** The device image's tap (MultiClickListener kind 0). */
        @JvmStatic
        fun onCardClick(adapter: DeviceBigCardAdapter, item: DeviceItem, view: View) = adapter.onDeviceClick(item, item.homeDevice)

        /** The connect button's tap (ClickHandler kind 0). */
        @JvmStatic
        fun onCardActionClick(adapter: DeviceBigCardAdapter, item: DeviceItem, view: View) = adapter.onConnectClick(item)

        /** The more icon's tap (ItemClickListener kind 0). */
        @JvmStatic
        fun onCardMenuClick(adapter: DeviceBigCardAdapter, item: DeviceItem, view: View) = adapter.onItemMoreClick(item)
    }

    /**
     * 布局适配：根据容器宽度和电量值动态调整电量相关视图的 LayoutParams。
     *
     * 各视图的宽高都是根据容器宽度等比例适配。
     * 容器宽度 ≤ 0 时跳过适配。
     */
    internal fun layoutCardViews(
        binding: ItemDeviceBigCardBinding,
        containerWidth: Int,
        count: Int,
        isCharging: Boolean
    ) {
        // A width of zero or less, as before the container is measured, would give a zero or
        // negative scale, so nothing is changed.
        if (containerWidth <= 0) return

        val root = binding.root
        val ivDeviceInput = binding.ivDeviceInput
        val lottieBatteryWave = binding.lottieBatteryWave
        val ivBatteryFill = binding.ivBatteryFill
        val ivDeviceShadow = binding.ivDeviceShadow
        val ivDeviceBg = binding.ivDeviceBg
        val resources = root.context.resources

        // 以 dimen.dp_280 为基准计算等比例缩放倍数
        val baseWidth = resources.getDimension(R.dimen.dp_280)
        // The scale is the container width over the pixel size of dp_280. For example, an 840 px
        // container with dp_280 at 560 px gives 1.5, and every size below is multiplied by it.
        val scale = containerWidth / baseWidth

        val baseHeight = resources.getDimension(if (isCharging) R.dimen.dp_190 else R.dimen.dp_180)
        // While not charging, the level is clamped to 10..95, so 5 draws as 10% and 100 draws as
        // 95% of baseHeight; while charging, the raw count is used. For example, count 50 with
        // baseHeight 360 px gives iconHeight 180 px before scaling.
        val award = if (isCharging) count else count.coerceIn(10, 95)
        val iconHeight = award / 100.0f * baseHeight

        // Each view's layoutParams must be MarginLayoutParams or the cast throws. The fill's width
        // and bottom margin scale from dp_110 and dp_18.
        val fillParams = (ivBatteryFill.layoutParams as ViewGroup.MarginLayoutParams).apply {
            width = (resources.getDimension(R.dimen.dp_110) * scale).toInt()
            height = (iconHeight * scale).toInt()
            bottomMargin = (resources.getDimension(R.dimen.dp_18) * scale).toInt()
        }
        // Reassigning layoutParams makes the view request a new layout; changing the object in
        // place alone would not.
        ivBatteryFill.layoutParams = fillParams

        // 电量波浪动画贴在填充块顶部
        if (!isCharging) {
            // The wave is laid out only when not charging; while charging, its params keep their
            // last values.
            val waveParams = lottieBatteryWave.layoutParams as ViewGroup.MarginLayoutParams
            val waveWidth = fillParams.width
            // The wave height is a fixed fraction of the fill width, so 222 px wide gives 48 px
            // high.
            val waveHeight = (waveWidth * 0.21621622f).toInt()
            waveParams.width = waveWidth
            waveParams.height = waveHeight
            // The top margin is containerWidth minus the fill's bottom margin, the fill height and
            // the whole wave height, since the subtracted product is always 0. It is clamped at 0.
            // For example, 560 − 36 − 200 − 48 = 276 px.
            waveParams.topMargin =
                (containerWidth - fillParams.bottomMargin -
                        fillParams.height - (waveHeight - (0.0f * waveHeight).toInt())).let {
                    if (it < 0) 0 else it
                }
            lottieBatteryWave.layoutParams = waveParams
        }

        // 设备背景框原始尺寸 (115×180)dp 等比例缩放
        val bgParams = (ivDeviceBg.layoutParams as ViewGroup.MarginLayoutParams).apply {
            // The background frame, shadow and input icon scale from fixed dimens and differ in
            // top margin: dp_18, dp_75 and dp_140.
            width = (resources.getDimension(R.dimen.dp_115) * scale).toInt()
            height = (resources.getDimension(R.dimen.dp_180) * scale).toInt()
            topMargin = (resources.getDimension(R.dimen.dp_18) * scale).toInt()
        }
        ivDeviceBg.layoutParams = bgParams

        // 设备前景面板 (115×180)dp 等比例缩放
        val shadowParams = (ivDeviceShadow.layoutParams as ViewGroup.MarginLayoutParams).apply {
            width = (resources.getDimension(R.dimen.dp_115) * scale).toInt()
            height = (resources.getDimension(R.dimen.dp_180) * scale).toInt()
            topMargin = (resources.getDimension(R.dimen.dp_75) * scale).toInt()
        }
        ivDeviceShadow.layoutParams = shadowParams

        // 电源接口图标 (65×65)dp 等比例缩放
        val inputParams = (ivDeviceInput.layoutParams as ViewGroup.MarginLayoutParams).apply {
            val inputSize = (resources.getDimension(R.dimen.dp_65) * scale).toInt()
            width = inputSize
            height = inputSize
            topMargin = (resources.getDimension(R.dimen.dp_140) * scale).toInt()
        }
        ivDeviceInput.layoutParams = inputParams
    }

    // ─────────────────────── 大卡片视图重置 ───────────────────────

    internal fun resetCardViews(binding: ItemDeviceBigCardBinding) {
        // 移除之前挂上的布局变化监听器
        binding.flDeviceImage.apply {
            // Any layout-change listener kept in this view's tag under fl_device_image is removed
            // and the tag cleared, so a recycled card does not keep one from an earlier bind.
            val listener = getTag(R.id.fl_device_image) as? View.OnLayoutChangeListener
            if (listener != null) {
                removeOnLayoutChangeListener(listener)
                setTag(R.id.fl_device_image, null)
            }
        }

        // These views are hidden so a recycled card shows none of its previous item's battery or
        // charging state.
        binding.ivDeviceCharging.visibility = View.GONE
        binding.ivBatteryFill.visibility = View.GONE
        binding.lottieBatteryWave.apply {
            visibility = View.GONE
            // Pausing stops the Lottie wave from animating while it is hidden.
            pauseAnimation()
        }
        binding.ivDeviceShadow.visibility = View.GONE
        binding.ivDeviceBg.visibility = View.GONE

        binding.ivDeviceInput.visibility = View.GONE
    }

    /**
     * 加载设备图片到 ImageView
     *
     * @param imageUrl 设备图片 URL
     */
    private fun loadDeviceImage(
        binding: ItemDeviceBigCardBinding,
        imageUrl: String,
        bindingItemSignature: ImageStateSignature
    ) {
        val imageView = binding.ivDevice
        // The reset runs before the new tag is set, so the old battery views are cleared even if
        // the image load later fails.
        resetCardViews(binding)
        imageView.visibility = View.VISIBLE
        // This tag marks which signature the view currently expects, and every callback below
        // compares against it.
        imageView.setTag(R.id.iv_device, bindingItemSignature)

        // With no URL, the default image is shown and both tags are set at once, without any
        // request.
        if (imageUrl.isEmpty()) {
            imageView.setImageResource(R.mipmap.device_default)
            bindImageSignature(binding,  bindingItemSignature)
            return
        }

        val imageLoader = SingletonImageLoader.get(imageView.context)
        val imageRequest = ImageRequest.Builder(imageView.context)
            .data(imageUrl)
            .target(imageView)
            .placeholder(R.mipmap.device_default)
            .crossfade(true)
            .error(R.mipmap.device_default)
            .listener(
                onCancel = {
                    if (binding.ivDevice.getTag(R.id.iv_device) == bindingItemSignature) {
                        // Callbacks act only while the view's tag still equals this request's
                        // signature. After a rebind to another item the tag differs, and a late
                        // cancel, error or success is ignored.
                        resetImageTags(binding)
                    }
                },
                onError = { _, _ ->
                    if (binding.ivDevice.getTag(R.id.iv_device) == bindingItemSignature) {
                        // On error, the default image is set again and both tags are cleared.
                        binding.ivDevice.setImageResource(R.mipmap.device_default)
                        resetImageTags(binding)
                    }
                },
                onSuccess = { _, _ ->
                    if (binding.ivDevice.getTag(R.id.iv_device) == bindingItemSignature) {
                        // The second tag is set only here and in the empty-URL path, so it records
                        // an image that actually loaded; until then it keeps its earlier value.
                        bindImageSignature(binding, bindingItemSignature)
                    }
                }
            )
            .build()
        // enqueue returns at once, and the listener runs later.
        imageLoader.enqueue(imageRequest)
    }

    /**
     * Clears both image tags; used when a request is cancelled or fails.
     */
    internal fun resetImageTags(bindingItemBinding: ItemDeviceBigCardBinding) {
        bindingItemBinding.ivDevice.setTag(R.id.iv_device, null)
        bindingItemBinding.ivDevice.setTag(R.id.tag_device_image_signature,null)
    }

    /**
     * Writes the same signature, possibly null, under both tag ids.
     */
    internal fun bindImageSignature(bindingItemBinding: ItemDeviceBigCardBinding, bindingItemSignature: ImageStateSignature?) {
        bindingItemBinding.ivDevice.setTag(R.id.iv_device,bindingItemSignature)
        bindingItemBinding.ivDevice.setTag(R.id.tag_device_image_signature,bindingItemSignature)
    }

    /**
     * Switches the status area to the disconnected layout, using the given resources for the icon,
     * background, tint, text and text color, with context resolving them. Its last step sets the
     * connect button's visibility, replacing what the item binder set.
     */
    private fun bindStatusView(binding: ItemDeviceBigCardBinding, iconRes : Int, iconBackground : Drawable?, context : Context, textRes : Int, textColorRes : Int, iconColorRes : Int, showConnectButton : Boolean) {
    // 隐藏状态视图
        binding.llDeviceStatus.isVisible = false
        // 显示断开连接视图
        binding.llDisconnected.isVisible = true
        binding.llConnecting.isVisible = false

        // 设置图标和状态文本
        binding.ivDisconnectedIcon.setImageResource(iconRes)
        binding.ivDisconnectedIcon.background = iconBackground
        binding.ivDisconnectedIcon.setColorFilter(context.getColor(iconColorRes))


        binding.tvNotConnected.text = context.getString(textRes)
        binding.tvNotConnected.setTextColor(context.getColor(textColorRes))

        // 根据配置显示/隐藏连接按钮
        binding.btnConnect.isVisible = showConnectButton
    }
}
