/*
 * Binds one recycler row, choosing by kind between a device big card (0), a compact device list
 * row (1) and a Wi-Fi network row (any other value). The adapter, binding and data are cast to the
 * types that branch expects, so a mismatch throws ClassCastException. The big-card path compares
 * an ImageStateSignature stored on the image view with one derived from the item, to skip
 * reloading an unchanged picture. Otherwise it starts a load whose DeviceImageRequestListener is
 * keyed by that signature through the iv_device tag. Every path then writes text, icons and
 * visibilities, and it reattaches click listeners that capture the current item.
 */
package com.dratanex.iot.connect.adapter

import androidx.core.view.isVisible
import kotlin.Function4
import coil3.q_2
import coil3.request.e_2
import coil3.request.i_2
import com.dratanex.care.domain.model.WifiInfo
import com.dratanex.care.repo.LocaleManager
import com.dratanex.common.utils.DrawableBuilder
import com.dratanex.iot.connect.R
import com.dratanex.iot.connect.data.ConnectionType
import com.dratanex.iot.connect.data.PBCardInfo
import app.ui.binding.BigCardBinding
import app.ui.binding.DeviceListItemBinding
import app.ui.binding.WifiItemBinding
import device.DeviceItem
import logging.AppLogger
import app.device.product.PowerBankModel
import recycler.ItemAdapterBase
import recycler.ItemViewHolder

class ItemBinder(
    val adapter: ItemAdapterBase<*>,
    val kind: Int,
) : Function4<ItemViewHolder, Any, Any, Int, Unit> {

    /**
     * Called for each bind with the holder, its binding, the row's data and the adapter position;
     * only the Wi-Fi branch reads position, to inspect neighbouring items.
     */
    @Suppress("LongMethod", "CyclomaticComplexMethod")
    override fun invoke(holder: ItemViewHolder, binding: Any, data: Any, position: Int) {
        when (kind) {
            0 -> {
                // Device big card binder.
                val itemAdapter = adapter as DeviceBigCardAdapter
                val b = binding as BigCardBinding
                val item = data as DeviceItem
                val pbItem = item as? PBCardInfo

                val batteryLevel = item.batteryLevel
                // Charging in the image sense needs all three: not USB, a PBCardInfo reporting
                // charging, and a known level. A plain DeviceItem or a null level always gives
                // false.
                val isCharging = item.connectionType != ConnectionType.USB &&
                    pbItem?.isCharging == true && batteryLevel != null

                val deviceSerialNo = item.homeDevice.device.productSerialNo
                val kicDevice = PowerBankModel.PowerBankModelLookup.findByName(deviceSerialNo)
                // Only the PowerBankType196623 model gets the _w charging card image; any other
                // lookup result, including none, uses the plain one.
                val chargingImageRes = if (kicDevice is PowerBankModel.PowerBankType.PowerBankType196623) {
                    R.mipmap.pb610_product_input_card_w
                } else {
                    R.mipmap.pb610_product_input_card
                }

                // Handling the state of device image/battery.
                val nillChargingStateImage = (batteryLevel ?: 0) >= 100
                // The signature holds what decides the image area: device, URL, charging image,
                // charging flag, and whether the level is 100 or more. A null level counts as 0,
                // so it is not full.
                val expectedSignature = DeviceBigCardAdapter.ImageStateSignature(
                    item.deviceId,
                    item.imageUrl,
                    chargingImageRes,
                    isCharging,
                    nillChargingStateImage,
                )
                val boundSignature = b.deviceImage.getTag(R.id.tag_device_image_signature) as? DeviceBigCardAdapter.ImageStateSignature
                // A matching signature is not enough on its own. When charging, the battery icon
                // and badge must still be visible; otherwise the device image must be visible with
                // a drawable.
                val hasBoundState = if (isCharging) {
                    b.batteryIcon.isVisible && b.chargingBadge.isVisible
                } else {
                    b.deviceImage.run { isVisible && drawable != null }
                }
                val alreadyBound = boundSignature == expectedSignature && hasBoundState
                if (alreadyBound) {
                    // Same state already shown: only refresh the battery layout.
                    if (isCharging) {
                        // Example: rebinding the same charging device at 120 percent finds the
                        // state already bound, so no request is made and the layout is redone with
                        // 100. If the card has no width yet, nothing is laid out here.
                        val clippedLevel = (batteryLevel ?: 0).coerceIn(0, 100)
                        if (b.cardView.width > 0) {
                            itemAdapter.layoutCardViews(b, b.cardView.width, clippedLevel, nillChargingStateImage)
                        }
                    }
                } else {
                    // Only a change of device resets the card views and puts the default picture
                    // in place, so an old device's picture does not linger. A new URL or charging
                    // state on the same device keeps whatever is shown when the new load starts.
                    if (boundSignature != null && boundSignature.deviceId != item.deviceId) {
                        b.deviceImage.setImageResource(R.mipmap.device_default)
                        itemAdapter.resetCardViews(b)
                    }
                    // Until a signature is stored again, a later bind finds none and cannot treat
                    // this state as already bound.
                    b.deviceImage.setTag(R.id.tag_device_image_signature, null)

                    if (isCharging) {
                        val level = batteryLevel ?: 0
                        val imgUrl = item.imageUrl
                        if (imgUrl.isEmpty()) {
                            itemAdapter.loadDeviceImage(b, imgUrl, expectedSignature)
                        } else {
                            // Every DeviceImageRequestListener callback checks the iv_device tag.
                            // It is set before the request is built, so rebinding this view to
                            // another item overwrites it and turns this request's callbacks into
                            // no-ops.
                            b.deviceImage.setTag(R.id.iv_device, expectedSignature)
                            b.deviceImage.isVisible = true
                            itemAdapter.resetCardViews(b)

                            val imageLoader = q_2.a(b.deviceImage.context)
                            val requestBuilder = e_2.a_2(b.deviceImage.context)
                            requestBuilder.c = imgUrl
                            i_2.f(requestBuilder, b.deviceImage)
                            i_2.e(requestBuilder, R.mipmap.device_default)
                            i_2.b(requestBuilder)
                            i_2.a(requestBuilder, R.mipmap.device_default)
                            // The same binding fills every binding slot and the same signature
                            // fills every key slot, so cancel, error and success all guard on this
                            // one tag value. The unclamped level is passed because the listener
                            // clamps it itself.
                            requestBuilder.e = DeviceImageRequestListener(
                                b,
                                expectedSignature,
                                itemAdapter,
                                b,
                                expectedSignature,
                                b,
                                expectedSignature,
                                level,
                                expectedSignature,
                            )
                            imageLoader.c(requestBuilder.a())
                        }
                    } else {
                        itemAdapter.loadDeviceImage(b, item.imageUrl, expectedSignature)
                    }
                }

                with(b) {
                    val dConnected = connectedGroup
                    val dIdle = idleGroup
                    val dConnecting = connectingGroup
                    val dConnectedBat = batteryGroup
                    val dConnectedBatBar = batteryBar
                    val dConnectedTypeIcon = typeIcon
                    val ctx = root.context

                    val chargingKicDevice = pbItem?.isCharging == true
                    // Unlike isCharging above, this flag does not need a known level; it only sets
                    // the battery bar's charging look.
                    val isChargingResolved = item.connectionType != ConnectionType.USB && chargingKicDevice

                    // This when is used as a value, so it must cover every ConnectionType; a new
                    // connection type will not compile until it gets an icon here and in the
                    // list-row branch.
                    val typeIconRes = when (item.connectionType) {
                        ConnectionType.BLUETOOTH -> R.drawable.ic_uikit_bluetooth
                        ConnectionType.WIFI -> R.drawable.ic_uikit_wifi
                        ConnectionType.USB -> R.drawable.ic_uikit_usb
                    }

                    // Drawables are rebuilt on every bind: a white oval behind the device icon,
                    // and an oval in color_card_bg_opacity that becomes the status icon background
                    // in whichever state is chosen below.
                    iconBackground.background = DrawableBuilder().apply {
                        allowState(true); resources(ctx.resources)
                        solidColor(ctx.getColor(R.color.white))
                        shape(DrawableBuilder.ShapeType.OVAL)
                    }.build()

                    val drawableIcon = DrawableBuilder().apply {
                        allowState(true); resources(ctx.resources)
                        solidColor(ctx.getColor(R.color.color_card_bg_opacity))
                        shape(DrawableBuilder.ShapeType.OVAL)
                    }.build()

                    // Connectivity method: BLE, Wi-Fi, Usb.
                    // Connection state.
                    val statusIcon = dConnectedTypeIcon
                    // Order matters. Both USB checks come first, so a USB device never reaches the
                    // connecting branch, and the later isConnected branch only sees Bluetooth or
                    // Wi-Fi devices.
                    if (item.connectionType == ConnectionType.USB && item.isConnected) {
                        val soc = item.batteryLevel
                        if (soc != null) {
                            // State: Connected.
                            dConnected.isVisible = true
                            dIdle.isVisible = false
                            dConnecting.isVisible = false
                            statusIcon.setImageResource(typeIconRes)
                            statusIcon.background = drawableIcon
                            // A USB connection tints the icon with color_009232, while the
                            // wireless connected branch uses color_icon_success; otherwise the two
                            // connected paths match.
                            statusIcon.setColorFilter(ctx.getColor(R.color.color_009232))

                            // Battery UI
                            dConnectedBat.isVisible = true
                            dConnectedBatBar.setCharging(isChargingResolved)
                            dConnectedBatBar.setBatteryLevel(soc)
                            dConnectedBatBar.setBatteryText("$soc%")
                        } else {
                            // State: USB connected but no data.
                            DeviceBigCardAdapter.bindStatusView(
                                b, typeIconRes, drawableIcon, ctx,
                                R.string.str100000000000042,
                                R.color.color_text_1, R.color.color_009232, false
                            )
                        }
                    } else if (item.connectionType == ConnectionType.USB && !item.isConnected) {
                        // State: USB disconnected
                        DeviceBigCardAdapter.bindStatusView(
                            b, typeIconRes, drawableIcon, ctx,
                            R.string.str100000000000260,
                            R.color.color_font_weak, R.color.color_icon_weak, false
                        )
                    } else if (item.isConnecting) {
                        // State: connecting indicator.
                        dConnected.isVisible = false
                        dIdle.isVisible = false
                        dConnecting.isVisible = true
                    } else if (item.isConnected) {
                        val soc = item.batteryLevel
                        // A connected device with no reported level falls back to the status view
                        // instead of an empty battery bar.
                        if (soc != null) {
                            // State: Connected.
                            dConnected.isVisible = true
                            dIdle.isVisible = false
                            dConnecting.isVisible = false
                            statusIcon.setImageResource(typeIconRes)
                            statusIcon.background = drawableIcon
                            statusIcon.setColorFilter(ctx.getColor(R.color.color_icon_success))

                            // Battery UI
                            dConnectedBat.isVisible = true
                            dConnectedBatBar.setCharging(isChargingResolved)
                            dConnectedBatBar.setBatteryLevel(soc)
                            dConnectedBatBar.setBatteryText("$soc%")
                        } else {
                            // State: connected but no data.
                            DeviceBigCardAdapter.bindStatusView(
                                b, typeIconRes, drawableIcon, ctx,
                                R.string.str100000000000042,
                                R.color.color_text_1, R.color.color_icon_success, false
                            )
                        }
                    } else {
                        // State: Idle(to connect).
                        val isKicDevice = PowerBankModel.PowerBankModelLookup.findByName(item.homeDevice.device.productSerialNo)
                        // The scan control stays visible for every idle device except one whose
                        // serial number looks up to a SmartChargerModel; a lookup that finds
                        // nothing still shows it.
                        DeviceBigCardAdapter.bindStatusView(
                            b, typeIconRes, drawableIcon, ctx,
                            R.string.str100000000000260,
                            R.color.color_font_weak, R.color.color_icon_weak,
                            scanVisible = isKicDevice !is PowerBankModel.SmartChargerModel
                        )
                    }

                    // Logged on every big-card bind with raw visibility constants and the identity
                    // hash of the root, so rows reused by the recycler can be told apart in the
                    // log.
                    AppLogger.i(
                        "DeviceBigCardAdapter",
                        "abnormal: device=${item.deviceId}, type=${item.connectionType}" +
                            "state=${item.connectionState}, soc=${item.batteryLevel}" +
                            ", deviceStatus=${dConnected.visibility}, battery=${dConnectedBat.visibility}" +
                            ", connecting=${dConnecting.visibility}, holder=${System.identityHashCode(root)}"
                    )

                    // find button.
                    deviceButton.setOnClickListener { itemAdapter.listener?.onFind(item) }
                    // configure wifi or connect.
                    connectButton.setOnClickListener { itemAdapter.listener?.onConnect(item) }
                    // play/pause media.
                    playButton.setOnClickListener { v -> itemAdapter.listener?.onMediaPlayer(v, item) }
                    // Each bind replaces these listeners with ones that capture this item, so a
                    // recycled card reports the item it now shows. The adapter's listener is read
                    // at click time, and when it is null a click does nothing.
                    locationButton.setOnClickListener { v -> itemAdapter.listener?.onLocation(v, item) }
                    // open device panel.
                    cardView.setOnClickListener { itemAdapter.listener?.onSelect(item) }
                    // show long click dialog.
                    cardView.setOnLongClickListener {
                        // Returning true consumes the long press, so the card's click listener
                        // does not also fire.
                        itemAdapter.listener?.onLongClick(item)
                        true
                    }
                }
            }
            1 -> {
                // Device list item binder.
                val itemAdapter = adapter as DeviceListAdapter
                val b = binding as DeviceListItemBinding
                val item = data as DeviceItem
                with(b) {
                    // The MAC line is made visible and filled only while
                    // LocaleManager.localeApplied is true.
                    if (LocaleManager.localeApplied) {
                        macText.isVisible = true
                        macText.text = item.homeDevice.device.bleMac
                    }
                    titleText.text = item.deviceName
                    val imgUrl = item.imageUrl
                    val oldUrl = deviceImage.getTag(R.id.tag_device_image_url)
                    // The URL last requested is kept in the tag_device_image_url tag, written
                    // after the request starts. Rebinding with an unchanged URL therefore starts
                    // no new request.
                    if (oldUrl != imgUrl) {
                        val imageLoader = q_2.a(deviceImage.context)
                        val requestBuilder = e_2.a_2(deviceImage.context)
                        requestBuilder.c = item.imageUrl
                        i_2.f(requestBuilder, deviceImage)
                        i_2.e(requestBuilder, R.mipmap.device_default)
                        i_2.b(requestBuilder)
                        i_2.a(requestBuilder, R.mipmap.device_default)
                        imageLoader.c(requestBuilder.a())
                        deviceImage.setTag(R.id.tag_device_image_url, imgUrl)
                    }

                    val ctx = root.context
                    val batteryLevel = item.batteryLevel
                    // The status text is hidden only when the device is connected and has a known
                    // level, because the battery bar takes over. Connected at 80 hides it;
                    // connected with no level, or any disconnected device, shows it.
                    statusText.isVisible = batteryLevel == null || !item.isConnected
                    if (item.isConnected) {
                        statusText.text = ctx.getString(R.string.str100000000000042)
                        statusText.setTextColor(ctx.getColor(R.color.color_text_1))
                    } else {
                        statusText.text = ctx.getString(R.string.str100000000000260)
                        statusText.setTextColor(ctx.getColor(R.color.device_name_disconnected))
                    }

                    // Connection type icon and background.
                    val typeIconRes = when (item.connectionType) {
                        ConnectionType.BLUETOOTH -> R.drawable.ic_uikit_bluetooth
                        ConnectionType.WIFI -> R.drawable.ic_uikit_wifi
                        ConnectionType.USB -> R.drawable.ic_uikit_usb
                    }
                    typeIcon.setImageResource(typeIconRes)
                    typeIcon.background = DrawableBuilder().apply {
                        allowState(true); resources(ctx.resources)
                        solidColor(ctx.getColor(R.color.color_f4f4f4))
                        shape(DrawableBuilder.ShapeType.OVAL)
                    }.build()
                    // Connected rows tint the type icon with color_icon_success and other rows
                    // with color_icon_weak, on a color_f4f4f4 oval rebuilt on each bind.
                    typeIcon.setColorFilter(
                        ctx.getColor(
                            if (item.isConnected) R.color.color_icon_success
                            else R.color.color_icon_weak
                        )
                    )

                    // Battery UI.
                    if (batteryLevel != null) {
                        batteryGroup.isVisible = true
                        // USB-connected devices never show the charging state.
                        val isCharging = item.connectionType != ConnectionType.USB &&
                            (item as? PBCardInfo)?.isCharging == true
                        // As on the big card, a level of 57 gives the text 57%. The charging look
                        // needs a non-USB connection and a PBCardInfo that reports charging.
                        batteryBar.isCharging = isCharging
                        batteryBar.batteryLevel = batteryLevel
                        batteryBar.batteryText = "$batteryLevel%"
                    } else {
                        batteryGroup.isVisible = false
                    }

                    root.setOnClickListener { itemAdapter.listener?.onClick(item) }
                    root.setOnLongClickListener {
                        itemAdapter.listener?.onLongClick(item)
                        true
                    }
                }
                return
            }
            else -> {
                // WiFi list item binder.
                val itemAdapter = adapter as WifiListAdapter
                val b = binding as WifiItemBinding
                val wifiList = data as WifiInfo
                // Rounded corners depend on whether the neighbouring rows are Wi-Fi entries too.
                val prevIsWifi = itemAdapter.items.getOrNull(position - 1) is WifiInfo
                val nextIsWifi = itemAdapter.items.getOrNull(position + 1) is WifiInfo
                // getOrNull returns null past either end, and null is not WifiInfo, so the first
                // and last rows count as having no Wi-Fi neighbour there. Example: a run of three
                // Wi-Fi rows gets top, middle and bottom; a lone one gets single.
                val bgRes = when {
                    !prevIsWifi && !nextIsWifi -> R.drawable.bg_wifi_card_single
                    !prevIsWifi -> R.drawable.bg_wifi_card_top
                    !nextIsWifi -> R.drawable.bg_wifi_card_bottom
                    else -> R.drawable.bg_wifi_card_middle
                }
                holder.itemView.setBackgroundResource(bgRes)
                // Divider only between consecutive Wi-Fi rows.
                b.divider.isVisible = nextIsWifi

                // Signal bars from the RSSI value.
                val level = when {
                    // Thresholds are checked from strongest down: -55 gives 4, -65 gives 3, -70
                    // gives 2, and anything below -78 gives 1. The result becomes the icon
                    // drawable's level.
                    wifiList.rssi >= -60 -> 4
                    wifiList.rssi >= -67 -> 3
                    wifiList.rssi >= -78 -> 2
                    else -> 1
                }
                b.signalIcon.drawable.level = level

                b.ssidText.text = wifiList.ssid
                b.lockIcon.isVisible = wifiList.isLock

                b.root.setOnClickListener { itemAdapter.listener?.onClick(wifiList) }
                return
            }
        }
    }
}
